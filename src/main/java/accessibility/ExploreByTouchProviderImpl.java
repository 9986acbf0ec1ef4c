/*
 * Adds an addExtraDataToAccessibilityNodeInfo override that only null-checks the helper and
 * attaches no extra data.
 */
package accessibility;

import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ExploreByTouchProviderImpl extends ExploreByTouchProvider {
    public ExploreByTouchProviderImpl(AccessibilityNodeProviderCompat helper) {
        super(helper);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(
            int virtualViewId, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
        this.helper.getClass();
    }
}
