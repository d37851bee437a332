/*
 * A Runnable with two jobs, chosen by its constructor. Mode 1 downloads an image and posts the
 * decoded bitmap with its ImageView to the activity's main handler, and mode 0 simply invokes a
 * stored callback with two strings. The fields are typed Any so one class can carry both shapes,
 * and run() casts them back according to mode.
 */
package app.ui

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.andromeda1957.chessnative.MainActivity
import java.net.HttpURLConnection
import java.net.URL

class ImageLoadTask : Runnable {
    /**
     * run() treats 0 as the callback path and every other value as the download path.
     */
    val mode: Int
    val url: String
    val context: Any
    val target: Any?

    constructor(url: String, context: MainActivity, target: ImageView) {
        this.mode = 1
        this.context = context
        this.target = target
        this.url = url
    }

    /**
     * context holds the callback, url becomes its first argument and target its second.
     */
    constructor(callback: (String, String?) -> Any?, url: String, target: String?) {
        this.mode = 0
        this.context = callback
        this.url = url
        this.target = target
    }

    override fun run() {
        when (mode) {
            0 -> @Suppress("UNCHECKED_CAST") (context as (String, String?) -> Any?).invoke(url, target as String?)
            else -> {
                val activity = context as MainActivity
                val imageView = target as ImageView
                var connection: HttpURLConnection? = null
                try {
                    val openConnection = URL(url).openConnection() as HttpURLConnection
                    openConnection.requestMethod = "GET"
                    openConnection.connectTimeout = 10000
                    openConnection.readTimeout = 15000
                    openConnection.setRequestProperty("User-Agent", "ChessApp/1.32 Android")
                    connection = openConnection
                    val responseCode = openConnection.responseCode
                    // A non-2xx status, a stream that decodes to a null bitmap, or any exception
                    // ends the task silently, and this task leaves the ImageView untouched.
                    if (responseCode in 200..299) {
                        val bitmap = openConnection.inputStream.use(BitmapFactory::decodeStream)
                        if (bitmap != null) {
                            activity.mainHandler.post(ActionRunnable(imageView, bitmap, 1))
                            return
                        }
                    }
                } catch (e: Exception) {
                    return
                } finally {
                    // Runs on every exit, including the early returns.
                    connection?.disconnect()
                }
            }
        }
    }
}
