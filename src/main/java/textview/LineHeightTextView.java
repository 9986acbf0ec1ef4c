/*
 * Extends AppCompatTextView so that applying a text appearance also applies the line height stored in that
 * appearance, when a theme boolean allows it. resolveDimensionPixelSize tries the given indices in
 * order, resolves theme attribute references, and keeps the first non-negative size it finds.
 */
package textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.veldania.ofiles.R;

import utils.CompatUtils;

public final class LineHeightTextView extends AppCompatTextView {

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // The flag counts as true when the theme does not define it.
        if (CompatUtils.resolveBoolean(context, 2130904069, true)) {
            var ta = context.getTheme().obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance);
            var lineHeight = resolveDimensionPixelSize(this.getContext(), ta, 1, 2);

            ta.recycle();
            // A negative result means neither index held a usable dimension, so the current line
            // height is kept.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

    // Returns the first non-negative dimension among the indices, following theme attribute references.
    public static int resolveDimensionPixelSize(Context context, TypedArray a, int... indices) {
        var dimension = -1;
        for (int i = 0; i < indices.length && dimension < 0; i++) {
            int index = indices[i];
            var tv = new TypedValue();
            // A theme attribute reference is resolved against the current theme, because reading
            // it directly would not yield the referenced dimension.
            if (a.getValue(index, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
                var ta2 = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
                dimension = ta2.getDimensionPixelSize(0, -1);
                ta2.recycle();
            } else {
                dimension = a.getDimensionPixelSize(index, -1);
            }
        }
        return dimension;
    }

    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
