/*
 * Declares an abstract CompatUtils subclass without members of its own.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderS extends CompatUtils {
}
