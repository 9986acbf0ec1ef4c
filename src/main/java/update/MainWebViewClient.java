/*
 * Drives MainActivity's loading UI and error display from WebView page events and decides which
 * navigations stay inside the WebView. Page start clears reloadPending and shows the progress bar
 * at zero. Page finish hides the bar, stops the swipe refresh, shows the web view unless an error
 * set reloadPending during the load, and flushes cookies. Main-frame load errors, HTTP 5xx
 * responses and any SSL error set reloadPending and show the error screen.
 */
package update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldania.ofiles.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView web, String url) {
        Intrinsics.checkNotNullParameter(web, "view");
        super.onPageFinished(web, url);
        MainActivity activity = this.activity;
        View view = activity.progressBar;
        if (view != null) {
            // 8 is View.GONE.
            view.setVisibility(8);
            Object swipe = activity.swipe;
            if (swipe != null) {
                ((SwipeRefreshLayout) swipe).setRefreshing(false);
                // A reloadPending flag set by an error callback during this load keeps the error
                // view in front.
                if (!activity.reloadPending) {
                    activity.showWebView();
                }
                // Writes cookies to persistent storage so the session is kept if the process is
                // killed.
                CookieManager.getInstance().flush();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("swipe");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }

    @Override
    public final void onPageStarted(WebView web, String url, Bitmap favicon) {
        Intrinsics.checkNotNullParameter(web, "view");
        super.onPageStarted(web, url, favicon);
        MainActivity activity = this.activity;
        // Reset at every start so an error from an earlier load does not block showing the new
        // page.
        activity.reloadPending = false;
        View view = activity.progressBar;
        if (view != null) {
            // 0 is View.VISIBLE.
            view.setVisibility(0);
            view = activity.progressBar;
            if (view != null) {
                ((ProgressBar) view).setProgress(0);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }

    @Override
    public final void onReceivedError(WebView web, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(web, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        super.onReceivedError(web, request, error);
        // Subresource failures are ignored; only a failing main document switches to the error
        // view.
        if (request.isForMainFrame()) {
            MainActivity activity = this.activity;
            activity.reloadPending = true;
            activity.showError();
        }
    }

    @Override
    public final void onReceivedHttpError(WebView web, WebResourceRequest request, WebResourceResponse errorResponse) {
        Intrinsics.checkNotNullParameter(web, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(errorResponse, "errorResponse");
        super.onReceivedHttpError(web, request, errorResponse);
        if (!request.isForMainFrame()) {
            return;
        }
        int statusCode = errorResponse.getStatusCode();
        MainActivity activity = this.activity;
        // A missing app page falls back to the site root once
        if (statusCode == 404 && !activity.rootFallbackUsed) {
            String path = request.getUrl().getPath();
            String endOfPath = path != null ? StringsKt.trimEnd(path, '/') : null;
            String appPath = Uri.parse("https://portal.example/app").getPath();
            String endOfUri = appPath != null ? StringsKt.trimEnd(appPath, '/') : null;
            if (Intrinsics.areEqual(endOfPath, endOfUri)) {
                activity.rootFallbackUsed = true;
                web.loadUrl("https://portal.example/");
                return;
            }
        }
        // Status codes below 500, including a 404 after the fallback was used, leave the server's
        // page in place; for example, 503 shows the error screen and 403 does not.
        if (statusCode >= 500) {
            activity.reloadPending = true;
            activity.showError();
        }
    }

    @Override
    public final void onReceivedSslError(WebView web, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(web, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        // The handler is cancelled instead of told to proceed, so a page with a certificate
        // problem never loads and the error screen shows instead.
        handler.cancel();
        MainActivity activity = this.activity;
        activity.reloadPending = true;
        activity.showError();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(web, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri url = request.getUrl();
        Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
        List list = MainActivity.allowedHosts;
        Context contextwrapper = this.activity;
        contextwrapper.getClass();
        String scheme = url.getScheme();
        if (scheme != null) {
            // Scheme and host are lowercased with Locale.ROOT so comparisons ignore case without
            // locale effects; a missing host becomes empty so the checks below need no null
            // handling.
            scheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
        }
        String host = url.getHost();
        if (host != null) {
            host = host.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
        } else {
            host = "";
        }

        // HTTPS pages on the app host or an allowed host (or its subdomains) stay in the WebView
        boolean stayInWebView = false;
        if (Intrinsics.areEqual(scheme, "https")) {
            String appHost = Uri.parse("https://portal.example/app").getHost();
            if (appHost == null) {
                appHost = "portal.example";
            }
            if (host.equals(appHost) || host.equals("portal.example")) {
                stayInWebView = true;
            } else {
                List allowedHosts2 = MainActivity.allowedHosts;
                if (allowedHosts2 == null || !allowedHosts2.isEmpty()) {
                    Iterator it = allowedHosts2.iterator();
                    while (it.hasNext()) {
                        String allowedHost = (String) it.next();
                        if (host.equals(allowedHost)) {
                            stayInWebView = true;
                            break;
                        }
                        // The leading dot makes subdomains match but not look-alike names: with
                        // allowed host b.c, a.b.c matches while xb.c does not.
                        String suffix = "." + allowedHost;
                        Intrinsics.checkNotNullParameter(suffix, "suffix");
                        if (host.endsWith(suffix)) {
                            stayInWebView = true;
                            break;
                        }
                    }
                }
            }
        }
        // Returning false lets the WebView load the URL itself.
        if (stayInWebView) {
            return false;
        }
        // Listed schemes open in an outside app through a browsable VIEW intent, including http
        // and https links to hosts not allowed above; if no app can take the intent, a toast is
        // shown.
        if (scheme != null) {
            switch (scheme) {
                case "sms":
                case "smsto":
                case "mailto":
                case "tel":
                case "whatsapp":
                case "upi":
                case "http":
                case "https":
                    Intent intent = new Intent("android.intent.action.VIEW", url);
                    try {
                        intent.addCategory("android.intent.category.BROWSABLE");
                        contextwrapper.startActivity(intent);
                    } catch (Exception unused) {
                        Toast.makeText(contextwrapper, 2131689632, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;

            }
        }
        // Returns true in every remaining case, so unlisted schemes are neither loaded nor opened.
        return true;
    }
}
