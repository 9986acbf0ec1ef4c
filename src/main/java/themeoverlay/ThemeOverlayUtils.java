/*
 * Provides the attribute arrays and the logic for wrapping a context in a theme overlay that is
 * read from a view's attributes.
 */
package themeoverlay;

import android.content.Context;
import android.util.AttributeSet;

import com.veldania.ofiles.R;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayUtils {
    public static final int[] themeAttrs = new int[]{
            android.R.attr.theme,
            R.attr.theme
    };
    public static final int[] overlayAttrs = new int[]{
            R.attr.materialThemeOverlay
    };

    // Wraps the context in the theme overlay from the attributes unless it already carries that overlay.
    public static Context wrapWithThemeOverlay(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        var ta = context.obtainStyledAttributes(set, overlayAttrs, defStyleAttr, defStyleRes);
        var themeOverlay = ta.getResourceId(0, 0);
        ta.recycle();
        // Comparing themeResource stops the same overlay from being nested again when a view is
        // built from a context that is already wrapped.
        var themeOverlayExists = context instanceof ContextThemeWrapper &&
                                 ((ContextThemeWrapper) context).getThemeResId() == themeOverlay;

        // An overlay id of 0 means none was given, so the original context is returned.
        if (themeOverlay != 0 && !themeOverlayExists) {
            var wrapper = new ContextThemeWrapper(context, themeOverlay);
            // An explicit theme on the view is applied on top of the overlay; the platform theme
            // attribute at index 0 wins over the app one when both are set.
            ta = context.obtainStyledAttributes(set, themeAttrs);
            var android = ta.getResourceId(0, 0);
            var app = ta.getResourceId(1, 0);
            ta.recycle();
            int theme = android != 0 ? android : app;
            if (theme != 0) {
                wrapper.getTheme().applyStyle(theme, true);
            }

            return wrapper;
        } else {
            return context;
        }
    }
}
