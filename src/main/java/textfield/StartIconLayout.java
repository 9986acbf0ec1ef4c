/*
 * Builds a horizontal strip that holds a start icon button and a prefix text view for a
 * TextInputLayout, and configures both once from a TintTypedArray in the constructor.
 * Setting the icon drawable switches the icon's visibility. That in turn recomputes the prefix
 * padding and the strip's own visibility, and updateVisibility also asks the layout for a new layout pass. The
 * strip shows whenever the icon is visible, or when a non-empty prefix exists while hintEnabled is
 * false. getStartWidth uses measured sizes, so it only gives a meaningful result after a measure
 * pass.
 */
package textfield;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.veldania.ofiles.R;

import utils.CompatUtils;

public final class StartIconLayout extends LinearLayout {

    public final AppCompatTextView prefixTextView;
    public final CheckableImageButton startIconView;

    /**
     * When true, the prefix stays hidden even if prefixText is set; the field is only read in
     * updateVisibility, so that method has to run after a change.
     */
    public boolean hintEnabled;
    public final TextInputLayout textInputLayout;
    /**
     * Holds null instead of an empty sequence, so presence is tested with a plain null check.
     */
    public CharSequence prefixText;
    public ImageView.ScaleType startIconScaleType;
    public View.OnLongClickListener startIconLongClickListener;
    public PorterDuff.Mode startIconTintMode;
    public ColorStateList startIconTintList;
    /**
     * Starts at zero; the constructor only changes the icon's minimum size when the resolved size
     * differs from this value.
     */
    public int startIconSize;

    public StartIconLayout(TextInputLayout textInputLayout, TintTypedArray tintedAttributes) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Hidden until updateVisibility finds an icon or prefix to show.
        this.setVisibility(View.GONE);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Uses FrameLayout parameters with start gravity, wrapping its width and filling the
        // parent's height.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        // Inflated without attaching, so it can be added explicitly at the end of the constructor
        // ahead of the prefix view, which keeps the icon-then-prefix order.
        var startIconView =
                (CheckableImageButton)
                        LayoutInflater.from(getContext()).inflate(R.layout.design_text_input_start_icon, this, false);
        this.startIconView = startIconView;

        this.prefixTextView = new AppCompatTextView(getContext(), null);

        // At large font scales the icon's end margin is dropped to zero, removing the gap before
        // the prefix.
        if (CompatUtils.isLargeFontScale(this.getContext())) {
            ((MarginLayoutParams) this.startIconView.getLayoutParams()).setMarginEnd(0);
        }

        // Start without click or long-click listeners on the icon
        View.OnLongClickListener longClickListener = this.startIconLongClickListener;
        this.startIconView.setOnClickListener(null);
        CompatUtils.updateIconClickable(this.startIconView, longClickListener);
        this.startIconLongClickListener = null;
        this.startIconView.setOnLongClickListener(null);
        CompatUtils.updateIconClickable(this.startIconView, null);

        // The integer indices below select entries of this array; each hasValue check leaves the
        // current default in place when that entry is absent.
        TypedArray typedArray = tintedAttributes.getWrappedTypeArray();
        if (typedArray.hasValue(69)) {
            this.startIconTintList =
                    CompatUtils.getColorStateList(
                            this.getContext(),
                            tintedAttributes,
                            69);
        }

        if (typedArray.hasValue(70)) {
            this.startIconTintMode =
                    ViewUtils.parseTintMode(
                            typedArray.getInt(70, -1),
                            null);
        }

        // The content description and checkable state are applied only when index 66 provides a
        // drawable, and checkable defaults to true.
        if (typedArray.hasValue(66)) {
            setStartIconDrawable(
                    tintedAttributes.getDrawable(66));

            if (typedArray.hasValue(65)) {
                CharSequence contentDescription = typedArray.getText(65);
                if (this.startIconView.getContentDescription() != contentDescription) {
                    this.startIconView.setContentDescription(contentDescription);
                }
            }

            this.startIconView.setCheckable(
                    typedArray.getBoolean(64, true));
        }


        // Falls back to the minimum touch target size when index 67 is absent; a negative size
        // aborts construction with IllegalArgumentException.
        var startIconSize = typedArray.getDimensionPixelSize(67,
                this.getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (startIconSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }

        if (startIconSize != this.startIconSize) {
            this.startIconSize = startIconSize;
            this.startIconView.setMinimumWidth(startIconSize);
            this.startIconView.setMinimumHeight(startIconSize);
        }

        if (typedArray.hasValue(68)) {
            this.startIconScaleType =
                    CompatUtils.toScaleType(
                            typedArray.getInt(68, -1));
            this.startIconView.setScaleType(this.startIconScaleType);
        }
        this.prefixTextView.setVisibility(GONE);
        this.prefixTextView.setId(R.id.textinput_prefix_text);

        this.prefixTextView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A polite live region lets accessibility services announce prefix changes without
        // interrupting current speech.
        this.prefixTextView.setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);

        this.prefixTextView.setTextAppearance(
                typedArray.getResourceId(60, 0));

        if (typedArray.hasValue(61)) {
            this.prefixTextView.setTextColor(
                    tintedAttributes.getColorStateList(61));
        }

        // The raw text goes to the view even when empty, while the field stores null for empty
        // text; for example, an empty string leaves prefixText null, so the prefix counts as
        // absent.
        CharSequence prefixText = typedArray.getText(59);
        this.prefixText = !TextUtils.isEmpty(prefixText) ? prefixText : null;
        this.prefixTextView.setText(prefixText);

        // Runs before the children are added, so the strip's and prefix's visibility is already
        // settled when they attach.
        this.updateVisibility();

        this.addView(startIconView);
        this.addView(prefixTextView);
    }

    /**
     * Adds the strip's start padding, the prefix view's start padding and, only for a visible
     * icon, its measured width plus end margin; for example, 0 + 16 + (48 + 4) gives 68.
     */
    public final int getStartWidth() {
        int measuredWidth = 0;
        if (this.startIconView.getVisibility() == VISIBLE) {
            measuredWidth = this.startIconView.getMeasuredWidth();
            measuredWidth += ((MarginLayoutParams) this.startIconView.getLayoutParams()).getMarginEnd();
        }

        return getPaddingStart() +
               this.prefixTextView.getPaddingStart() +
               measuredWidth;
    }

    /**
     * A non-null drawable receives the current tint and makes the icon visible. Null hides the
     * icon and clears its click listener, long-click listener and content description, so a later
     * drawable starts without any of them.
     */
    public final void setStartIconDrawable(Drawable startIconDrawable) {
        this.startIconView.setImageDrawable(startIconDrawable);
        if (startIconDrawable != null) {
            CompatUtils.applyIconTint(this.textInputLayout, this.startIconView, this.startIconTintList, this.startIconTintMode);
            setStartIconVisible(true);
            CompatUtils.refreshIconDrawableState(this.textInputLayout, this.startIconView, this.startIconTintList);
        } else {
            setStartIconVisible(false);
            View.OnLongClickListener longClickListener = this.startIconLongClickListener;
            this.startIconView.setOnClickListener(null);
            CompatUtils.updateIconClickable(this.startIconView, longClickListener);
            this.startIconLongClickListener = null;
            this.startIconView.setOnLongClickListener(null);
            CompatUtils.updateIconClickable(this.startIconView, null);
            if (this.startIconView.getContentDescription() != null) {
                this.startIconView.setContentDescription(null);
            }
        }
    }

    /**
     * Acts only on an actual change, so repeated calls with the same value skip the padding and
     * visibility work.
     */
    public final void setStartIconVisible(boolean visible) {
        if ((this.startIconView.getVisibility() == VISIBLE) != visible) {
            this.startIconView.setVisibility(visible ? VISIBLE : GONE);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    /**
     * Returns early until the layout holds an edit text. Start padding is zero next to a
     * visible icon; otherwise it copies the edit text's start padding so the prefix lines up with
     * the text. Top and bottom follow the edit text's compound padding.
     */
    public final void updatePrefixPadding() {
        EditText editText = this.textInputLayout.getEditText();
        if (editText == null) {
            return;
        }
        int start =
                this.startIconView.getVisibility() == VISIBLE
                ? 0
                : editText.getPaddingStart();
        var top = editText.getCompoundPaddingTop();
        var end = getContext().getResources().getDimensionPixelSize(2131100224);
        var bottom = editText.getCompoundPaddingBottom();
        this.prefixTextView.setPaddingRelative(
                start,
                top,
                end,
                bottom);
    }

    /**
     * Example: with a prefix set, the hint disabled and the icon gone, both the strip and the
     * prefix show; enabling the hint hides the prefix and, because the icon is gone, the whole
     * strip.
     */
    public final void updateVisibility() {
        var hasPrefix = this.prefixText != null && !this.hintEnabled;
        this.setVisibility(this.startIconView.getVisibility() == VISIBLE || hasPrefix ? VISIBLE : GONE);
        this.prefixTextView.setVisibility(hasPrefix ? VISIBLE : GONE);
        this.textInputLayout.requestLayout();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-syncs the prefix padding with the edit text on every measure pass, which also covers
        // an edit text that did not yet exist when earlier updates ran.
        updatePrefixPadding();
    }
}
