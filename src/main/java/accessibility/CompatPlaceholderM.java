/*
 * Declares an abstract subtype of CompatUtils that adds no members.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderM extends CompatUtils {
}
