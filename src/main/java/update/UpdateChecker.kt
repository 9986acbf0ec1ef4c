/*
 * Acts as a no-argument function chosen by type. With 0 it downloads a JSON version file and, when
 * it names a newer version code and an https link, hands the name and link to MainActivity.update
 * on the UI thread. Any other type reports the activity fully drawn. The network read blocks the
 * calling thread, and every failure in the check is swallowed.
 */
package update

import android.app.Activity
import android.os.Build
import com.veldania.ofiles.MainActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class UpdateChecker(private val context: Activity, private val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Type 0 returns Unit and every other type returns null, so the result shows which branch
        // ran.
        when (type) {
            0 -> {
                checkForUpdate()
                return Unit
            }
            else -> {
                context.reportFullyDrawn()
                return null
            }
        }
    }
    
    private fun checkForUpdate() {
        try {
            // Fetch remote version info
            val remoteVersionUrl = "https://files.example/download/version.json"
            val connection = URL(remoteVersionUrl).openConnection() as HttpURLConnection
            // Each timeout is 8000 ms; a timeout throws and ends in the catch below.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            
            val responseCode = connection.responseCode
            // Any status other than 200 ends the check with nothing shown.
            if (responseCode != HttpURLConnection.HTTP_OK) return
            
            val inputStream = connection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"), DEFAULT_BUFFER_SIZE)
            // use closes the reader, and with it the stream, after the whole body is read as
            // UTF-8.
            val jsonResponse = reader.use { it.readText() }
            
            val jsonObject = JSONObject(jsonResponse)
            
            // Missing keys fall back to 0 and empty strings; an empty url then fails the https
            // check, so nothing is shown.
            val remoteVersionCode = jsonObject.optLong("versionCode", 0L)
            val remoteVersionName = jsonObject.optString("versionName", "")
            val updateUrl = jsonObject.optString("url", "")
            
            // Get local version code
            var localVersionCode = 0L
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            
            // Both paths yield a long, so the comparison below is long against long. With remote
            // 42 and local 41 an update is offered, while 41 against 41 offers none.
            localVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            
            // Compare versions
            if (remoteVersionCode > localVersionCode) {
                // New version available
                if (updateUrl.startsWith("https://")) {
                    (context as MainActivity).runOnUiThread {
                        // If the activity is not a MainActivity, the cast throws
                        // ClassCastException on this thread, and the catch absorbs it.
                        context.update(remoteVersionName, updateUrl)
                    }
                }
            }
        } catch (e: Exception) {
            // Update check failures are ignored
        }
    }
}
