/*
 * Empty abstract extension of CompatUtils that declares no members.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderR extends CompatUtils {
}
