/*
 * Adapts a helper to the platform AccessibilityNodeProvider API. Node creation, focus lookup and
 * actions are forwarded to the helper's z, A and D methods, and the info field of any returned
 * wrapper is unwrapped. Text search returns null.
 */
package accessibility;

import F.d_2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class ExploreByTouchProvider extends AccessibilityNodeProvider {
    public final d_2 helper;

    public ExploreByTouchProvider(d_2 helper) {
        this.helper = helper;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        var node = this.helper.z(virtualViewId);

        // A null wrapper becomes null, which tells the platform there is no node for that id.
        if (node == null) {
            return null;
        }
        return node.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Only the implicit null check on the helper happens here; no search is done.
        this.helper.getClass();

        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        NodeInfoWrapper node = this.helper.A(focus);

        if (node == null) {
            return null;
        }

        return node.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.helper.D(virtualViewId, action, arguments);
    }
}
