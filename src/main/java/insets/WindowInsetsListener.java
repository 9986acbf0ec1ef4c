/*
 * Pads a view by the system insets of the given types (3 is the status and navigation bars) on its
 * left, top and right, keeping its own bottom padding, and passes the insets on unchanged.
 */
package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsListener implements OnApplyWindowInsetsListener {
    public final int typeMask;

    public WindowInsetsListener(int typeMask) {
        this.typeMask = typeMask;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(typeMask);
        view.setPadding(bars.left, bars.top, bars.right, view.getPaddingBottom());
        return insets;
    }
}
