/*
 * Static helpers shared by the text field, text view and accessibility classes: font scale, icon
 * clickability and tint, scale types, editability and theme booleans.
 */
package utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Has only static members; several of them forward to Material library helpers so that callers
 * have one entry point.
 */
public abstract class CompatUtils {
    public static boolean isLargeFontScale(Context context) {
        return MaterialResources.isFontScaleAtLeast1_3(context);
    }

    /** The icon is focusable and exposed to accessibility while it has a click or long-click listener. */
    public static void updateIconClickable(CheckableImageButton icon, View.OnLongClickListener longClickListener) {
        boolean hasClick = icon.hasOnClickListeners();
        boolean hasLongClick = longClickListener != null;
        // Example: with only a long-click listener, the icon becomes focusable, long-clickable and
        // important for accessibility, but neither clickable nor pressable, since those two follow
        // the click listener alone.
        boolean clickable = hasClick || hasLongClick;
        icon.setFocusable(clickable);
        icon.setClickable(hasClick);
        icon.setPressable(hasClick);
        icon.setLongClickable(hasLongClick);
        icon.setImportantForAccessibility(clickable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static ColorStateList getColorStateList(Context context, TintTypedArray attributes, int index) {
        return MaterialResources.getColorStateList(context, attributes, index);
    }

    /** Maps the icon scale type attribute (fitXY, fitStart, fitCenter, fitEnd, center, centerCrop, centerInside). */
    public static ImageView.ScaleType toScaleType(int value) {
        // Value 4 has no case, so it and any value outside 0 to 6 give CENTER; 5 gives
        // CENTER_CROP.
        switch (value) {
            case 0: return ImageView.ScaleType.FIT_XY;
            case 1: return ImageView.ScaleType.FIT_START;
            case 2: return ImageView.ScaleType.FIT_CENTER;
            case 3: return ImageView.ScaleType.FIT_END;
            case 5: return ImageView.ScaleType.CENTER_CROP;
            case 6: return ImageView.ScaleType.CENTER_INSIDE;
            default: return ImageView.ScaleType.CENTER;
        }
    }

    public static void applyIconTint(TextInputLayout layout, CheckableImageButton icon, ColorStateList tintList, PorterDuff.Mode tintMode) {
        Drawable drawable = icon.getDrawable();
        if (drawable == null) {
            return;
        }
        // Mutating gives the icon its own drawable state, so the tint does not reach other
        // drawables from the same resource. A null list or mode leaves that part of the tint
        // unchanged.
        drawable = DrawableCompat.wrap(drawable).mutate();
        if (tintList != null) {
            DrawableCompat.setTintList(drawable, tintList);
        }
        if (tintMode != null) {
            DrawableCompat.setTintMode(drawable, tintMode);
        }
        // Wrapping can return a different object, and only then is it set back on the icon.
        if (icon.getDrawable() != drawable) {
            icon.setImageDrawable(drawable);
        }
    }

    /** A stateful tint is resolved against the layout's drawable state merged with the icon's. */
    public static void refreshIconDrawableState(TextInputLayout layout, CheckableImageButton icon, ColorStateList tintList) {
        Drawable drawable = icon.getDrawable();
        // A tint that does not vary by state needs no refresh.
        if (drawable == null || tintList == null || !tintList.isStateful()) {
            return;
        }
        int[] layoutState = layout.getDrawableState();
        int[] iconState = icon.getDrawableState();
        // Layout states come first, then the icon's. A focused layout and a pressed icon give one
        // array holding both, so the tint picks the color for that combination.
        int[] state = new int[layoutState.length + iconState.length];
        System.arraycopy(layoutState, 0, state, 0, layoutState.length);
        System.arraycopy(iconState, 0, state, layoutState.length, iconState.length);
        drawable = DrawableCompat.wrap(drawable).mutate();
        // The matched color, or the default if none matches, is applied as a single-color list, so
        // the drawable keeps that color until this runs again.
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(tintList.getColorForState(state, tintList.getDefaultColor())));
        icon.setImageDrawable(drawable);
    }

    public static boolean isEditable(EditText editText) {
        // Any input type but TYPE_NULL counts as editable, so TYPE_CLASS_TEXT returns true.
        return editText.getInputType() != InputType.TYPE_NULL;
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        // The default is returned when the theme does not define the attribute.
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
