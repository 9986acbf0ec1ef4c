/*
 * Declares an abstract CompatUtils subclass with an empty body.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderP extends CompatUtils {
}
