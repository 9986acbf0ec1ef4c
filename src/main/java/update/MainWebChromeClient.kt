/*
 * Moves MainActivity's progress bar with the page's load progress and answers the page's file
 * chooser: the callback and params are kept on the activity, the camera permission is asked for
 * first when the page accepts images and it is not granted yet (its result launches the chooser
 * from the kept params), and otherwise the chooser is launched at once.
 */
package update

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.veldania.ofiles.MainActivity

class MainWebChromeClient(private val activity: MainActivity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        activity.progressBar.progress = newProgress
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        activity.filePathCallback = filePathCallback
        activity.fileChooserParams = fileChooserParams
        if (MainActivity.acceptsImages(fileChooserParams) &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        ) {
            activity.permissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            activity.fileChooserParams = null
            activity.launchChooser(fileChooserParams)
        }
        return true
    }
}
