/*
 * Reacts to changes in touch exploration for a dropdown field by switching whether its end icon is
 * exposed to accessibility services. equals and hashCode defer to the wrapped delegate, so two
 * listeners around equal delegates count as the same listener when one is looked up or removed.
 */
package accessibility;

import utils.CompatUtils;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final DropdownDelegateHolder delegate;

    public TouchExplorationListener(DropdownDelegateHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchExplorationListener)) {
            return false;
        }

        var other = (TouchExplorationListener) obj;

        return this.delegate.equals(other.delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The held dropdown gives the text view and end icon.
        var dropdownDelegate = this.delegate.dropdownDelegate;
        AutoCompleteTextView editText = dropdownDelegate.autoCompleteTextView;
        // Leaves the icon untouched when there is no text view or the text view is editable.
        if (editText == null || CompatUtils.isEditable(editText)) {
            return;
        }
        // With touch exploration on, the end icon is hidden from accessibility; with it off, the
        // icon is exposed again.
        var importance = enabled
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO
                : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
        dropdownDelegate.endIconView.setImportantForAccessibility(importance);
    }
}
