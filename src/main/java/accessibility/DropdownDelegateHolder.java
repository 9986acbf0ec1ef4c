/*
 * Holds the dropdown that a touch exploration listener acts for; equal holders hold equal dropdowns.
 */
package accessibility;

import textfield.DropdownMenuDelegate;

import java.util.Objects;

public final class DropdownDelegateHolder {
    public final DropdownMenuDelegate dropdownDelegate;

    public DropdownDelegateHolder(DropdownMenuDelegate dropdownDelegate) {
        this.dropdownDelegate = dropdownDelegate;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DropdownDelegateHolder
                && Objects.equals(dropdownDelegate, ((DropdownDelegateHolder) obj).dropdownDelegate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(dropdownDelegate);
    }
}
