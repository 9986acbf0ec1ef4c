/*
 * Robolectric tests that build helper objects for text fields, theming, accessibility, pooling and
 * emoji loading directly on a themed context, then check the views, values or callbacks they
 * produce. No activity is started: each test builds what it needs and calls the helper's methods
 * itself, so each covers one helper on its own.
 */
package com.veldania.ofiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import accessibility.DropdownDelegateHolder;
import accessibility.ExploreByTouchProvider;
import accessibility.TouchExplorationListener;
import pool.ObjectPool;
import textfield.DropdownMenuDelegate;
import textfield.StartIconLayout;
import textview.LineHeightTextView;
import themeoverlay.ThemeOverlayUtils;
import update.DispatchRunnable;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    /**
     * Wrapping the application in the app theme lets the theme attributes used by the Material
     * widgets and text appearances below resolve.
     */
    final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Ofiles);

    @Test
    public void objectPoolIsLastInFirstOutAndRefusesDoubleRelease() {
        // Capacity 2: acquire on an empty pool gives null, and once two instances are held a third
        // release is refused with false.
        ObjectPool<String> pool = new ObjectPool<>(2);
        assertNull(pool.acquire());
        pool.release("a");
        assertTrue(pool.tryRelease("b"));
        assertFalse(pool.tryRelease("c"));
        // Releasing an instance that is already pooled throws even though the pool is full, so the
        // duplicate check runs before the capacity check.
        assertThrows(IllegalStateException.class, () -> pool.tryRelease("a"));
        // Instances come back last in, first out: b, then a, then null.
        assertEquals("b", pool.acquire());
        assertEquals("a", pool.acquire());
        assertNull(pool.acquire());
        // A capacity of 0 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool<String>(0));
    }

    @Test
    public void startIconLayoutIsBuiltFromTheFieldAttributes() {
        TextInputLayout layout = new TextInputLayout(context);
        TextInputEditText editText = new TextInputEditText(context);
        editText.setPaddingRelative(12, 3, 0, 4);
        layout.addView(editText);
        // Each attribute's value lands at the same index in the typed array as in attrs; the other
        // slots stay 0.
        int[] attrs = new int[71];
        attrs[59] = R.attr.prefixText;
        attrs[60] = R.attr.prefixTextAppearance;
        attrs[61] = R.attr.prefixTextColor;
        attrs[64] = R.attr.startIconCheckable;
        attrs[65] = R.attr.startIconContentDescription;
        attrs[66] = R.attr.startIconDrawable;
        attrs[67] = R.attr.startIconMinSize;
        attrs[68] = R.attr.startIconScaleType;
        attrs[69] = R.attr.startIconTint;
        attrs[70] = R.attr.startIconTintMode;
        // Px units keep the size independent of density, so 30px gives a minimum width of exactly
        // 30.
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prefixText, "$")
                .addAttribute(R.attr.startIconContentDescription, "Search")
                .addAttribute(R.attr.startIconDrawable, "@drawable/abc_ic_search_api_material")
                .addAttribute(R.attr.startIconMinSize, "30px")
                .addAttribute(R.attr.startIconScaleType, "centerCrop")
                .addAttribute(R.attr.startIconTint, "#ff00ff00")
                .addAttribute(R.attr.startIconTintMode, "multiply")
                .build();
        StartIconLayout strip = new StartIconLayout(layout, TintTypedArray.obtainStyledAttributes(context, set, attrs));

        assertNotNull(strip.startIconView.getDrawable());
        assertEquals(View.VISIBLE, strip.startIconView.getVisibility());
        assertEquals("Search", strip.startIconView.getContentDescription());
        assertEquals(0xff00ff00, strip.startIconTintList.getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, strip.startIconTintMode);
        assertEquals(ImageView.ScaleType.CENTER_CROP, strip.startIconView.getScaleType());
        assertEquals(30, strip.startIconView.getMinimumWidth());
        assertEquals("$", strip.prefixTextView.getText().toString());
        assertEquals(View.VISIBLE, strip.prefixTextView.getVisibility());

        // With the hint enabled the prefix hides, while the strip stays visible with its icon
        // still shown.
        strip.hintEnabled = true;
        strip.updateVisibility();
        assertEquals(View.GONE, strip.prefixTextView.getVisibility());
        assertEquals(View.VISIBLE, strip.getVisibility());

        // Clearing the drawable hides the icon, drops its description and hides the whole strip.
        // The prefix then takes the edit text's start padding of 12, and the start width equals
        // that 12.
        strip.setStartIconDrawable(null);
        assertEquals(View.GONE, strip.startIconView.getVisibility());
        assertNull(strip.startIconView.getContentDescription());
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(12, strip.prefixTextView.getPaddingStart());
        assertEquals(context.getResources().getDimensionPixelSize(2131100224), strip.prefixTextView.getPaddingEnd());
        assertEquals(12, strip.getStartWidth());
    }

    @Test
    public void lineHeightTextViewAppliesTheAppearanceLineHeightAndResolvesThemeReferences() {
        LineHeightTextView view = new LineHeightTextView(context, null, 0);
        // BodyLarge sets a line height that the view applies, measured as 24 here.
        view.setTextAppearance(context, R.style.TextAppearance_Material3_BodyLarge);
        assertEquals(24, view.getLineHeight());

        AttributeSet set = Robolectric.buildAttributeSet().addAttribute(R.attr.lineHeight, "?attr/actionBarSize").build();
        // A fresh theme with no style applied cannot resolve ?attr/actionBarSize, so the typed
        // array keeps the unresolved reference. The helper has to resolve it against the context's
        // theme to match actionBarSize in pixels.
        TypedArray unresolved = context.getResources().newTheme().obtainStyledAttributes(set, R.styleable.MaterialTextAppearance, 0, 0);
        TypedValue actionBarSize = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
        assertEquals(TypedValue.complexToDimensionPixelSize(actionBarSize.data, context.getResources().getDisplayMetrics()),
                LineHeightTextView.resolveDimensionPixelSize(context, unresolved, 1, 2));
        // Typed arrays are pooled and must be recycled once read.
        unresolved.recycle();
    }

    @Test
    public void themeOverlayWrapsOnceAndAppliesTheExplicitTheme() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.Material3.Dark")
                .addAttribute(android.R.attr.theme, "@style/Theme.Ofiles.Starting")
                .build();
        // The overlay attribute wraps the context in a ContextThemeWrapper that carries that
        // overlay. The explicit android:theme style is applied as well, so an attribute defined by
        // that style resolves.
        Context wrapped = ThemeOverlayUtils.wrapWithThemeOverlay(context, set, 0, 0);
        assertEquals(R.style.ThemeOverlay_Material3_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        TypedValue post = new TypedValue();
        assertTrue(wrapped.getTheme().resolveAttribute(R.attr.postSplashScreenTheme, post, false));
        // A context that is already wrapped comes back as it is, and a set without an overlay
        // gives back the original context.
        assertSame(wrapped, ThemeOverlayUtils.wrapWithThemeOverlay(wrapped, set, 0, 0));
        assertSame(context, ThemeOverlayUtils.wrapWithThemeOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }

    @Test
    public void exploreByTouchProviderForwardsToTheHelperAndUnwraps() {
        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        // The compat provider answers only id 1 for nodes, focus type 2 and one id-action pair, so
        // each forwarded call can be checked for both a hit and a miss.
        ExploreByTouchProvider provider = new ExploreByTouchProvider(new AccessibilityNodeProviderCompat() {
            @Override public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int id) { return id == 1 ? node : null; }
            @Override public AccessibilityNodeInfoCompat findFocus(int focus) { return focus == 2 ? node : null; }
            @Override public boolean performAction(int id, int action, Bundle arguments) { return id == 1 && action == 16; }
        });
        // Nodes come back as the unwrapped platform object, and null stays null.
        assertSame(node.unwrap(), provider.createAccessibilityNodeInfo(1));
        assertNull(provider.createAccessibilityNodeInfo(3));
        assertSame(node.unwrap(), provider.findFocus(2));
        assertNull(provider.findFocus(1));
        assertTrue(provider.performAction(1, 16, null));
        assertFalse(provider.performAction(1, 32, null));
        // The compat provider does not override text search, so that call returns null.
        assertNull(provider.findAccessibilityNodeInfosByText("x", 1));
    }

    @Test
    public void touchExplorationHidesTheDropdownIconOnlyForANonEditableField() {
        AutoCompleteTextView field = new AutoCompleteTextView(context);
        // TYPE_NULL makes the field non-editable.
        field.setInputType(InputType.TYPE_NULL);
        View endIcon = new View(context);
        DropdownMenuDelegate dropdown = new DropdownMenuDelegate(field, endIcon);
        TouchExplorationListener listener = new TouchExplorationListener(new DropdownDelegateHolder(dropdown));

        // For a non-editable field, turning touch exploration on hides the end icon from
        // accessibility. Turning it off, or making the field editable, keeps the icon important.
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, endIcon.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, endIcon.getImportantForAccessibility());
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, endIcon.getImportantForAccessibility());

        // Listeners over holders of the same delegate compare equal and hash alike.
        // DropdownMenuDelegate does not override equals, so a new delegate over the same views
        // makes the listeners differ.
        assertEquals(listener, new TouchExplorationListener(new DropdownDelegateHolder(dropdown)));
        assertEquals(listener.hashCode(), new TouchExplorationListener(new DropdownDelegateHolder(dropdown)).hashCode());
        assertNotEquals(listener, new TouchExplorationListener(new DropdownDelegateHolder(new DropdownMenuDelegate(field, endIcon))));
    }

    @Test
    public void emojiLoadingWithoutAFontProviderFailsAndShutsTheExecutorDown() {
        // Core size 0 and at most one thread, with idle threads kept for one second.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Throwable[] failure = {null};
        // run() is called directly on the test thread, and the failure callback has already fired
        // when it returns.
        new DispatchRunnable(context, new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override public void onLoaded(MetadataRepo metadataRepo) {}
            @Override public void onFailed(Throwable throwable) { failure[0] = throwable; }
        }, executor, 1).run();
        // The load fails with a RuntimeException, and the executor is shut down so no thread is
        // left waiting for work.
        assertTrue(failure[0] instanceof RuntimeException);
        assertTrue(executor.isShutdown());
    }
}
