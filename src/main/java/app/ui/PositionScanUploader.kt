/*
 * Uploads a photographed diagram as multipart form data and hands the outcome to the main thread.
 * run builds the endpoint from a stored base URL, loads the image, writes one "image" part, and
 * reads the response from the stream that matches the status. A 2xx reply is parsed as JSON and
 * posted as an ActionRunnable with code 4, other statuses are posted with code 3, and any
 * exception is posted with code 2. Each attempt is logged with its elapsed time.
 */
package app.ui

import com.andromeda1957.chessnative.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Uploads a JPEG diagram to the position-scan endpoint and posts the outcome to the main thread. */
class PositionScanUploader(
    val image: () -> Any?,
    val activity: MainActivity,
    val token: String,
    val fileName: String,
) : Runnable {

    override fun run() {
        // This runs before the try, so a malformed stored base URL throws out of run and no result
        // is posted.
        val endpoint = URL(activity.sharedPrefs().getString("api_base_url", "https://chess-app.example") + "/api/v1/mobile/position-scan/")
        var connection: HttpURLConnection? = null
        val started = System.currentTimeMillis()
        activity.logEvent("API", "POST /api/v1/mobile/position-scan/ body=<image redacted>")
        try {
            // The image loads inside the try, so a load failure is reported through the exception
            // path.
            val image = ScreenViews.loadOrientedBitmap(this.image)
            // The boundary is "ChessScan" followed by the current time in milliseconds.
            val boundary = "ChessScan${System.currentTimeMillis()}"
            connection = endpoint.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = 15000
            connection.readTimeout = 70000
            connection.doOutput = true
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "ChessClient/1.32 Android")
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            connection.outputStream.use { output ->
                val safeName = fileName.ifBlank { "diagram" }.replace("\"", "")
                val attachmentName = if (
                    safeName.endsWith(".jpg", ignoreCase = true) ||
                    safeName.endsWith(".jpeg", ignoreCase = true)
                ) safeName else "$safeName.jpg"
                // The body is: the opening boundary, the part headers, a blank line, the raw
                // image, then the closing boundary ending in "--".
                output.writeUtf8("--$boundary\r\n")
                output.writeUtf8(
                    "Content-Disposition: form-data; name=\"image\"; filename=\"$attachmentName\"\r\n"
                )
                output.writeUtf8("Content-Type: image/jpeg\r\n\r\n")
                output.write(image)
                output.writeUtf8("\r\n--$boundary--\r\n")
            }
            val status = connection.responseCode
            // errorStream can be null, and the safe calls then turn that into an empty body.
            val source = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = source?.bufferedReader()?.use { it.readText() }.orEmpty()
            val elapsed = System.currentTimeMillis() - started
            activity.logEvent("API", "POST /api/v1/mobile/position-scan/ -> $status (${elapsed}ms)")
            if (status in 200..299) {
                // A 2xx body that is not valid JSON throws here and is reported through the
                // exception path.
                val reply = JSONObject(body)
                activity.mainHandler.post(ActionRunnable(activity, reply, 4))
            } else {
                activity.mainHandler.post(
                    ActionRunnable(activity, MainActivity.parseErrorResponse(body, status), 3)
                )
            }
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - started
            activity.logEvent(
                "API",
                "POST /api/v1/mobile/position-scan/ failed (${elapsed}ms): ${e.message ?: "Unknown network error."}"
            )
            activity.mainHandler.post(ActionRunnable(activity, e, 2))
        } finally {
            // The connection is null when the failure happened before it opened.
            connection?.disconnect()
        }
    }
}

/**
 * Encodes text as UTF-8 bytes and writes it to the stream; every header line of the multipart body
 * goes through here.
 */
private fun java.io.OutputStream.writeUtf8(text: String) = write(text.toByteArray(Charsets.UTF_8))
