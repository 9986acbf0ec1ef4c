/*
 * Abstract subtype of CompatUtils that adds nothing beyond it.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderQ extends CompatUtils {
}
