/*
 * Empty abstract subclass of CompatUtils with no members of its own.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderN extends CompatUtils {
}
