/*
 * Implements several callback interfaces for MainActivity in one class and switches on type. For
 * type 3, a consumed ActivityResult completes the pending WebView file chooser. Any other type
 * launches the chooser whose params the activity stored. invoke handles back navigation: it
 * steps back through the WebView history, or asks for confirmation before finishing the activity
 * when there is no history.
 */
package update;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.OnBackPressedCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldania.ofiles.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MainActivityCallback implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback, Function1<OnBackPressedCallback, Unit>, ActivityResultCallback {
    public final int type;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity, int type) {
        this.type = type;
        this.activity = mainActivity;
    }

    @Override
    public void onRefresh() {
        activity.reloadPage();
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return activity.webView.getScrollY() > 0;
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.type) {
            case 3: {
                // File chooser result: picked files, or the camera capture when nothing was picked
                ActivityResult result = (ActivityResult) obj;
                MainActivity mainActivity = this.activity;
                ValueCallback valueCallback = mainActivity.filePathCallback;
                // The callback is taken and cleared before delivery so it fires at most once;
                // WebView expects each file chooser callback to be answered.
                mainActivity.filePathCallback = null;
                if (valueCallback != null) {
                    Intent intent = result.getData();
                    int resultCode = result.getResultCode();
                    Uri[] parseResult;
                    // -1 is Activity.RESULT_OK; any other code, such as a cancel, delivers null.
                    if (resultCode == -1) {
                        // Returned data or clip data is parsed into the picked URIs; otherwise the
                        // camera capture URI stored on the activity, if any, becomes the single
                        // result.
                        if (intent != null && (intent.getData() != null || intent.getClipData() != null)) {
                            parseResult = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                        } else {
                            Uri uri = mainActivity.cameraImageUri;
                            if (uri != null) {
                                parseResult = new Uri[]{uri};
                            } else {
                                parseResult = null;
                            }
                        }
                    } else {
                        parseResult = null;
                    }
                    // Cleared on every path so a stale capture URI is not reused by the next
                    // chooser request.
                    mainActivity.cameraImageUri = null;
                    valueCallback.onReceiveValue(parseResult);
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                WebChromeClient.FileChooserParams fileChooserParams = mainActivity.fileChooserParams;
                // Cleared before launching, so the stored params are used only once.
                mainActivity.fileChooserParams = null;
                if (fileChooserParams != null) {
                    mainActivity.launchChooser(fileChooserParams);
                }
                return;
            }
        }
    }

    @Override
    public Unit invoke(OnBackPressedCallback backCallback) {
        List list = MainActivity.allowedHosts;
        MainActivity mainActivity2 = activity;
        WebView webView = mainActivity2.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        // With history, back goes to the previous page; if the error layout is visible (0 is
        // View.VISIBLE), the web view is shown first so that page is not left behind the error
        // screen.
        if (webView.canGoBack()) {
            View view = mainActivity2.errorLayout;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("errorLayout");
                throw null;
            }
            if (view.getVisibility() == 0) {
                mainActivity2.showWebView();
            }
            WebView webView2 = mainActivity2.webView;
            if (webView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
            webView2.goBack();
        } else {
            // Without history, a dialog asks before FinishOnClickListener finishes the activity;
            // cancel only dismisses it.
            new AlertDialog.Builder(mainActivity2)
                    .setTitle(2131689525)
                    .setMessage(2131689524)
                    .setPositiveButton(2131689523, new FinishOnClickListener(mainActivity2))
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
        return Unit.INSTANCE;
    }
}
