/*
 * Hands each WebView download request to MainActivity.startDownload, passing on the URL, user
 * agent, content disposition and MIME type but not the content length.
 */
package update;

import android.webkit.DownloadListener;

import com.veldania.ofiles.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WebDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public WebDownloadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        List list = MainActivity.allowedHosts;
        Intrinsics.checkNotNull(url);
        activity.startDownload(url, userAgent, contentDisposition, mimeType);
    }
}
