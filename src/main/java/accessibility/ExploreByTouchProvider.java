/*
 * Adapts a helper to the platform AccessibilityNodeProvider API. Node creation, focus lookup and
 * actions are forwarded to the helper's createAccessibilityNodeInfo, findFocus and performAction,
 * and any returned node info is unwrapped. Text search returns null.
 */
package accessibility;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class ExploreByTouchProvider extends AccessibilityNodeProvider {
    public final AccessibilityNodeProviderCompat helper;

    public ExploreByTouchProvider(AccessibilityNodeProviderCompat helper) {
        this.helper = helper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        var node = this.helper.createAccessibilityNodeInfo(virtualViewId);

        // A null wrapper becomes null, which tells the platform there is no node for that id.
        if (node == null) {
            return null;
        }
        return node.unwrap();
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Only the implicit null check on the helper happens here; no search is done.
        this.helper.getClass();

        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat node = this.helper.findFocus(focus);

        if (node == null) {
            return null;
        }

        return node.unwrap();
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.helper.performAction(virtualViewId, action, arguments);
    }
}
