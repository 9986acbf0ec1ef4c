/*
 * Hosts one WebView that loads a fixed start URL and adds pull-to-refresh, an error view with a
 * retry button, back handling, file uploads and downloads. onCreate finds the views, sets cookie
 * and WebView options, and hands page, chrome, download and gesture events to helper objects built
 * with this activity. An upload keeps the page's pending ValueCallback in filePathCallback until
 * chooserLauncher delivers the picked URIs or null. onDestroy answers any callback still waiting.
 * On a fresh start without saved state, an UpdateChecker also runs on a daemon thread.
 */
package com.veldania.ofiles

import insets.WindowInsetsListener

import textfield.TextFieldClickListener

import update.DispatchRunnable
import update.MainActivityCallback
import update.MainWebChromeClient
import update.MainWebViewClient
import update.UpdateChecker
import update.WebDownloadListener

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import java.io.File
import java.util.ArrayList

class MainActivity : AppCompatActivity() {

    lateinit var webView: WebView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar
    lateinit var errorLayout: LinearLayout
    lateinit var retryButton: Button

    /**
     * The upload callback the page is waiting on. The chooser result, a failed chooser launch and
     * onDestroy each answer it and then set it to null, so the page gets one answer.
     */
    @JvmField var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Content URI the camera intent is told to write its photo to, or null when setting that up
     * failed.
     */
    @JvmField var cameraImageUri: Uri? = null
    @JvmField var reloadPending = false
    @JvmField var rootFallbackUsed = false

    /**
     * MainActivityCallback type 3 answers the page with the picked URIs, the camera photo, or null
     * when the pick is cancelled.
     */
    val chooserLauncher = registerForActivityResult(StartActivityForResult(), MainActivityCallback(this, 3)::onActivityResult)

    /**
     * The grant result is not acted on here; launchChooser checks the camera permission again each
     * time it runs.
     */
    val permissionLauncher = registerForActivityResult(RequestPermission(), MainActivityCallback(this, 2)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate and setContentView, the order the
        // splash screen library requires.
        installSplashScreen()

        super.onCreate(savedInstanceState)
        setContentView(2131427356)

        val toolbar = findViewById<View>(2131231053)
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, WindowInsetsListener(3))

        webView = findViewById(2131231174)
        swipe = findViewById(2131231112)
        progressBar = findViewById(2131231040)
        errorLayout = findViewById(2131230876)
        retryButton = findViewById(2131231047)

        // Cookies, including third-party ones for this WebView, are accepted. onPause flushes them
        // to storage, and startDownload forwards them with downloads.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // JavaScript and DOM storage are on. Popup windows, mixed HTTP content on HTTPS pages, and
        // file and content URL access are all off.
        val settings = webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setSupportMultipleWindows(false)
            javaScriptCanOpenWindowsAutomatically = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            allowFileAccess = false
            allowContentAccess = false
        }

        // Safe Browsing is switched on only where the installed WebView reports support for it.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
            WebSettingsCompat.setSafeBrowsingEnabled(settings, true)
        }

        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this)
        webView.setDownloadListener(WebDownloadListener(this))

        retryButton.setOnClickListener(TextFieldClickListener(3, this))

        swipe.setColorSchemeResources(2131034864, 2131034863)
        swipe.setOnRefreshListener(MainActivityCallback(this, 0))
        swipe.setOnChildScrollUpCallback(MainActivityCallback(this, 1))

        // Saved WebView history is restored when present. A fresh start, or a restore that returns
        // null, loads the start URL instead.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl("https://portal.example/app")
        }

        onBackPressedDispatcher.addCallback(this, true, MainActivityCallback(this, 2))

        // Runs only on a fresh start, not when the activity is recreated with saved state. As a
        // daemon thread it does not keep the process alive.
        if (savedInstanceState == null) {
            Thread(UpdateChecker(this, 0)::invoke).apply {
                isDaemon = true
                start()
            }
        }
    }

    override fun onDestroy() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        // The WebView is detached from its parent before destroy is called on it.
        val parent = webView.parent as? ViewGroup
        parent?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        webView.onPause()
        // Pending cookies are written to storage before the app may be stopped or killed.
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the WebView's back/forward history in the bundle that onCreate restores from.
        webView.saveState(outState)
    }

    /**
     * Wraps the page's own file-picking intent in a system chooser, optionally adds a camera
     * capture option, and launches it through chooserLauncher. If createIntent throws, a
     * GET_CONTENT intent for any openable type is used instead.
     */
    fun launchChooser(params: WebChromeClient.FileChooserParams) {
        val documentIntent = try {
            params.createIntent()
        } catch (e: Exception) {
            Intent("android.intent.action.GET_CONTENT")
                .addCategory("android.intent.category.OPENABLE")
                .setType("*/*")
        }

        val extraIntents = ArrayList<Intent>()
        
        // The camera option is added only when the permission check returns 0, acceptsImages is
        // true for the page's types, and the device has any camera.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0 && acceptsImages(params) && packageManager.hasSystemFeature("android.hardware.camera.any")) {
            try {
                // An empty temp file in the cache's camera folder is shared through the package's
                // FileProvider authority. Any failure here drops only the camera option, not the
                // chooser.
                val cameraDir = File(cacheDir, "camera")
                cameraDir.mkdirs()
                val imageFile = File.createTempFile("IMG_", ".jpg", cameraDir)
                val photoUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", imageFile)
                cameraImageUri = photoUri
                
                val takePictureIntent = Intent("android.media.action.IMAGE_CAPTURE")
                    .putExtra("output", photoUri)
                    .addFlags(3)
                extraIntents.add(takePictureIntent)
            } catch (e: Exception) {
                cameraImageUri = null
            }
        }

        val chooserIntent = Intent("android.intent.action.CHOOSER").apply {
            putExtra("android.intent.extra.INTENT", documentIntent)
            // Falls back to a fixed title when the page gives none.
            putExtra("android.intent.extra.TITLE", params.title ?: "Select file")
            if (extraIntents.isNotEmpty()) {
                putExtra("android.intent.extra.INITIAL_INTENTS", extraIntents.toTypedArray<Intent>())
            }
        }

        try {
            chooserLauncher.launch(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    fun reloadPage() {
        reloadPending = false

        // Example: with the error view showing on an http page of the start host, the scheme check
        // fails and the start URL is loaded. An empty URL or about:blank also leads to the start
        // URL.
        val currentUrl = webView.url
        // While the error page is shown, only reload pages served over https from the app's own host
        val shouldReload = !currentUrl.isNullOrEmpty() && currentUrl != "about:blank" && 
            (errorLayout.visibility != 0 || run {
                val uri = Uri.parse(currentUrl)
                val host = uri.host
                // If parsing the start URL yields no host, a fixed host name is compared instead.
                val allowedHost = Uri.parse("https://portal.example/app").host
                uri.scheme == "https" && host != null && host.equals(allowedHost ?: "portal.example", ignoreCase = true)
            })

        if (shouldReload) {
            webView.reload()
        } else {
            webView.loadUrl("https://portal.example/app")
        }

        // The refresh spinner is stopped on both the reload and the load path.
        swipe.isRefreshing = false
    }

    fun showError() {
        // INVISIBLE keeps the WebView's layout space while only the error view, with its retry
        // button, is visible; the loader and spinner are stopped too.
        webView.visibility = View.INVISIBLE
        errorLayout.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        swipe.isRefreshing = false
    }

    /**
     * Leaves the progress bar and refresh spinner as they are.
     */
    fun showWebView() {
        errorLayout.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    /** Offers the newer version named by the update check through DispatchRunnable's dialog. */
    fun update(name: String, url: String) {
        DispatchRunnable(this, name, url, 0).run()
    }

    fun startDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        // Any URL that is not https is refused with the error toast and never reaches
        // DownloadManager.
        if (!url.startsWith("https://")) {
            Toast.makeText(this, 2131689519, Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // The file name is guessed from the URL, Content-Disposition and MIME type, and is
            // used for both the notification title and the saved file.
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                if (!mimeType.isNullOrBlank()) {
                    setMimeType(mimeType)
                }
                // Sends the WebView's cookies and user agent so the download request carries the
                // same session as the page.
                CookieManager.getInstance().getCookie(url)?.let {
                    addRequestHeader("Cookie", it)
                }
                if (!userAgent.isNullOrBlank()) {
                    addRequestHeader("User-Agent", userAgent)
                }
                setTitle(fileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // On API 29 and above the file goes to the public Downloads folder. Below that it
                // goes to the app's own external Downloads folder.
                if (Build.VERSION.SDK_INT >= 29) {
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                } else {
                    setDestinationInExternalFilesDir(this@MainActivity, Environment.DIRECTORY_DOWNLOADS, fileName)
                }
            }
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            Toast.makeText(this, getString(2131689520, fileName), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any failure while building or enqueuing the request shows the same error toast as a
            // refused URL.
            Toast.makeText(this, 2131689519, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        @JvmField val allowedHosts = listOf("accounts.google.com", "linkedin.com", "cashfree.com")

        fun acceptsImages(params: WebChromeClient.FileChooserParams): Boolean {
            val acceptTypes = params.acceptTypes.filterNot { it.isBlank() }
            return if (acceptTypes.isEmpty()) {
                true
            } else {
                acceptTypes.any { it.startsWith("image") || it == "*/*" }
            }
        }
    }
}
