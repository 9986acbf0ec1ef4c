/*
 * The parts of a dropdown text field that touch exploration changes: its text view and end icon.
 */
package textfield;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class DropdownMenuDelegate {
    public final AutoCompleteTextView autoCompleteTextView;
    public final View endIconView;

    public DropdownMenuDelegate(AutoCompleteTextView autoCompleteTextView, View endIconView) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.endIconView = endIconView;
    }
}
