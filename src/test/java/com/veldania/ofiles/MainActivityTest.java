/*
 * Robolectric tests that drive MainActivity by calling its WebView client, chrome client, back
 * dispatcher, permission and result paths, download listener and update checker directly, then
 * checking views and Robolectric shadows. Each test gets a freshly set-up activity. The request
 * and chooser-params helpers let client callbacks run without loading real pages. Every https
 * connection opened in this JVM is answered in memory: the version file gets versionJson with
 * status 200 while that field is set, and everything else gets 404.
 */
package com.veldania.ofiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Map;

import update.UpdateChecker;
import update.WebDownloadListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowFileChooserParams.class)
public class MainActivityTest {
    /** Stands in for the device's WebView provider, which parses a chooser result into its data URI. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives a one-element array only for RESULT_OK with a data URI. A cancel, a null
            // intent or an OK intent without data all give null, and the upload test still expects
            // the photo URI in that case after the camera capture.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * The URL the activity loads on launch, also used as the main-frame URL in the error tests.
     */
    static final String START = "https://portal.example/app";

    /** The body the version file URL answers with; null answers 404. Set by the update test alone. */
    static volatile String versionJson;

    static {
        try {
            // The factory can be installed once per JVM. Returning null for every other protocol
            // keeps the platform's default handlers for them.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        // No socket is opened: connecting and disconnecting do nothing, and no
                        // proxy is reported.
                        @Override public void connect() {}
                        @Override public void disconnect() {}
                        @Override public boolean usingProxy() { return false; }
                        @Override public int getResponseCode() {
                            // Status 200 needs both an exact match on the version file URL and a
                            // non-null versionJson.
                            return versionJson != null && url.toString().equals("https://files.example/download/version.json") ? 200 : 404;
                        }
                        @Override public InputStream getInputStream() {
                            // The body is encoded with the platform default charset.
                            return new ByteArrayInputStream(versionJson.getBytes());
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // another test class in this JVM set it first
        }
    }

    /**
     * Kept so tests can save instance state and run the activity through pause, stop and destroy.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // the start URL is already loaded when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // versionJson is static, so a body left by the update test would otherwise answer later
        // tests' connections with 200.
        versionJson = null;
    }

    /**
     * Builds a GET request that reports a user gesture, no redirect and no headers; only the URL
     * and the main-frame flag vary.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * The params allow multiple files and no capture. createIntent reads acceptTypes[0], so
     * callers must pass at least one type.
     */
    static WebChromeClient.FileChooserParams params(String... acceptTypes) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(acceptTypes[0]); }
        };
    }

    /**
     * The activity's installed client; tests call its callbacks directly as if the WebView fired
     * them.
     */
    WebViewClient client() {
        return activity.webView.getWebViewClient();
    }

    String lastUrl() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void startLoadsStartUrlAndRestoresSavedHistoryInstead() {
        assertEquals(START, lastUrl());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());

        View toolbar = activity.findViewById(2131231053);
        // The status bars give a top of 40 and the navigation bars give left 7, right 9 and bottom
        // 30. The toolbar takes left 7, top 40 and right 9 from them, while its bottom padding
        // stays 0 instead of becoming 30.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 40, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(7, 0, 9, 30)).build();
        ViewCompat.dispatchApplyWindowInsets(toolbar, insets);
        assertEquals(40, toolbar.getPaddingTop());
        assertEquals(7, toolbar.getPaddingLeft());
        assertEquals(9, toolbar.getPaddingRight());
        assertEquals(0, toolbar.getPaddingBottom());

        // The pushed history entry travels in the saved bundle, and an activity set up from that
        // bundle loads it instead of START.
        shadowOf(activity.webView).pushEntryToHistory("https://portal.example/app/files");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals("https://portal.example/app/files", shadowOf(restored.webView).getLastLoadedUrl());
    }

    @Test
    public void pageEventsDriveProgressSpinnerAndErrorView() {
        WebView web = activity.webView;
        // A page start shows the progress bar reset to 0, and the chrome client then moves it to
        // 60.
        client().onPageStarted(web, START, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(0, activity.progressBar.getProgress());
        web.getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, activity.progressBar.getProgress());

        // Refreshing, a pending reload and the error screen are all set before the page finishes.
        // The finish hides the progress bar and stops refreshing but leaves the error visible.
        activity.swipe.setRefreshing(true);
        activity.reloadPending = true;
        activity.showError();
        client().onPageFinished(web, START);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(activity.swipe.isRefreshing());
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());

        // A later start-and-finish pair hides the error and shows the WebView again.
        client().onPageStarted(web, START, null);
        client().onPageFinished(web, START);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void linksStayInsideOrGoOut() {
        WebView web = activity.webView;
        // Host matching ignores case, so the uppercase host stays in the WebView, as does the
        // second listed host; neither starts an activity.
        assertFalse(client().shouldOverrideUrlLoading(web, request("https://PORTAL.example/x", true)));
        assertFalse(client().shouldOverrideUrlLoading(web, request("https://www.linkedin.com/in/a", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A host that only ends with the same letters as an in-app host does not match it, so it
        // leaves through an ACTION_VIEW intent.
        assertTrue(client().shouldOverrideUrlLoading(web, request("https://xlinkedin.com/", true)));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://xlinkedin.com/", out.getDataString());

        // Non-web schemes are handed to other apps through their URL.
        assertTrue(client().shouldOverrideUrlLoading(web, request("tel:123", true)));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());

        // An intent: URL returns true, so the WebView does not load it, yet no activity is
        // started.
        assertTrue(client().shouldOverrideUrlLoading(web, request("intent://x#Intent;end", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // mailto link ends in the activity's toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(web, request("mailto:a@b.c", true)));
        assertEquals(activity.getString(2131689632), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsShowErrorScreenAnd404FallsBackToRootOnce() {
        WebView web = activity.webView;
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A 404 on a main-frame page under the start path loads the site root. A second 404 leaves
        // the root as the last load, and a 403 shows no error screen.
        client().onReceivedHttpError(web, request("https://portal.example/app/", true), notFound);
        assertEquals("https://portal.example/", lastUrl());
        client().onReceivedHttpError(web, request(START, true), notFound);
        assertEquals("https://portal.example/", lastUrl());
        client().onReceivedHttpError(web, request(START, true),
                new WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null));
        assertEquals(View.GONE, activity.errorLayout.getVisibility());

        // A 503 shows the error screen and makes the WebView invisible rather than gone.
        client().onReceivedHttpError(web, request(START, true),
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Resets the screen so each error case starts from a visible WebView.
        activity.showWebView();
        WebResourceError offline = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "offline"; }
        };
        // The same network error is ignored for a subresource and shown only when it hits the main
        // frame.
        client().onReceivedError(web, request(START + "/a.png", false), offline);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        client().onReceivedError(web, request(START, true), offline);
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());

        activity.showWebView();
        boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
        };
        // An SSL error cancels the load through the handler and shows the error screen.
        client().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("portal.example", "ca", "20260101000000Z", "20300101000000Z"), START));
        assertTrue(cancelled[0]);
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
    }

    @Test
    public void retryAndPullToRefreshReloadAndScrollAnswersCanChildScrollUp() {
        // The retry button, clicked while the error shows, reloads once.
        shadowOf(activity.webView).pushEntryToHistory(START);
        activity.showError();
        activity.retryButton.performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        activity.swipe.setRefreshing(true);
        activity.showWebView();
        SwipeRefreshLayout.OnRefreshListener listener = refreshListener(activity.swipe);
        // Pull-to-refresh reloads a second time and turns the spinner off.
        listener.onRefresh();
        assertEquals(2, shadowOf(activity.webView).getReloadInvocations());
        assertFalse(activity.swipe.isRefreshing());

        // canChildScrollUp is false at scroll 0 and true once the WebView is scrolled to y 25, so
        // a pull starts a refresh only at the top.
        assertFalse(activity.swipe.canChildScrollUp());
        activity.webView.scrollTo(0, 25);
        assertTrue(activity.swipe.canChildScrollUp());
    }

    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) {
        try {
            // SwipeRefreshLayout offers no getter for its refresh listener, so the field is read
            // by reflection. Any failure becomes an AssertionError and fails the test.
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backGoesThroughHistoryThenAsksBeforeExit() {
        // With history, back goes back once and hides the error screen.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.showError();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());

        shadowOf(activity.webView).setCanGoBack(false);
        // Without history, back opens a confirmation dialog. The activity finishes only after its
        // positive button is clicked and the main looper idles.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileUploadAsksForCameraThenAnswersThePage() {
        Uri[][] answer = {null};
        boolean[] answered = {false};
        // The holders record whether the page was answered and with what, so a null answer can be
        // told apart from no answer.
        ValueCallback<Uri[]> callback = value -> { answered[0] = true; answer[0] = value; };
        WebChromeClient chrome = activity.webView.getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);

        // An image type without the camera permission asks for that permission first, through the
        // activity-result permission request.
        assertTrue(chrome.onShowFileChooser(activity.webView, callback, params("image/*")));
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());

        // With a camera declared and the permission granted, the result opens a chooser. Its first
        // extra intent is a camera capture that writes to the app's FileProvider URI.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        shadow.grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra("output");
        assertEquals("com.veldania.ofiles.fileprovider", photo.getAuthority());
        // An OK result with an empty intent answers the page with that photo URI.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, answer[0]);

        // A non-image type opens the chooser at once and answers with the picked URI.
        chrome.onShowFileChooser(activity.webView, callback, params("application/pdf"));
        chooser = shadow.getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://docs/1");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);

        // The answer is set to an empty array first, so the cancel's null can be seen to replace
        // it.
        answer[0] = new Uri[0];
        chrome.onShowFileChooser(activity.webView, callback, params("application/pdf"));
        chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);

        answered[0] = false;
        // A chooser still open when the activity is destroyed is answered with null, so the page
        // is not left waiting.
        chrome.onShowFileChooser(activity.webView, callback, params("application/pdf"));
        controller.pause().stop().destroy();
        assertTrue(answered[0]);
        assertNull(answer[0]);
    }

    @Test
    public void downloadsGoToDownloadManagerOnlyOverHttps() {
        CookieManager.getInstance().setCookie("https://files.example", "session=1");
        // The host's cookie and the user agent are copied into the download request headers, and
        // the title comes from the Content-Disposition filename.
        new WebDownloadListener(activity).onDownloadStart("https://files.example/report.pdf", "agent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("Cookie", "session=1")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "agent/1")));
        assertEquals(activity.getString(2131689520, "report.pdf"), ShadowToast.getTextOfLatestToast());

        // A plain http download adds no request and shows a different toast.
        new WebDownloadListener(activity).onDownloadStart("http://files.example/a.pdf", null, null, null, 0);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(2131689519), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckOffersOnlyANewerHttpsVersion() {
        // Version code 1, a newer code with an http APK URL, and a 404 each produce no dialog.
        versionJson = "{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"https://files.example/app.apk\"}";
        new UpdateChecker(activity, 0).invoke();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        versionJson = "{\"versionCode\":2,\"versionName\":\"2.0\",\"url\":\"http://files.example/app.apk\"}";
        new UpdateChecker(activity, 0).invoke();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        versionJson = null;
        new UpdateChecker(activity, 0).invoke();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer code with an https URL shows a dialog naming the version. Accepting it queues an
        // APK download once the main looper runs.
        versionJson = "{\"versionCode\":2,\"versionName\":\"2.0\",\"url\":\"https://files.example/app.apk\"}";
        new UpdateChecker(activity, 0).invoke();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(2131689650, "2.0"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("application/vnd.android.package-archive",
                shadowOf(shadowOf(manager).getRequest(0)).getMimeType().toString());
    }
}
