/*
 * Abstract CompatUtils subtype that declares no fields or methods.
 */
package accessibility;

import utils.CompatUtils;

public abstract class CompatPlaceholderO extends CompatUtils {
}
