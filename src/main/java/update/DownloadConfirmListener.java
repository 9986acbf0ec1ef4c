/*
 * Handles the positive button of the download confirmation dialog. It asks MainActivity to
 * download the stored URL as a package archive, with no user agent or content disposition.
 */
package update;

import android.content.DialogInterface;

import com.veldania.ofiles.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public DownloadConfirmListener(MainActivity mainActivity, String url) {
        this.activity = mainActivity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List list = MainActivity.allowedHosts;
        String str = this.url;
        Intrinsics.checkNotNull(str);
        this.activity.startDownload(str, null, null, "application/vnd.android.package-archive");
    }
}
