/*
 * Performs one HTTP request against the base URL stored in the activity's preferences, as a
 * Runnable whose results are posted back to the activity's main handler. run() first builds a
 * masked description of the body for the activity log. It then opens the connection, writes the
 * JSON body if there is one, and reads the response text from either the input stream or the error
 * stream. A 2xx response is parsed into a JSONObject and posted with responseHandler. Non-2xx
 * codes and thrown exceptions go to errorCallback through postStatus, and the connection is
 * disconnected on every exit.
 */
package app.ui

import com.andromeda1957.chessnative.MainActivity
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * The two callbacks take different routes. responseHandler is wrapped in an ActionRunnable and
 * posted to mainHandler, while errorCallback is handed to activity.postStatus with a message and
 * an optional code.
 */
class ApiRequestTask(
    val path: String,
    val activity: MainActivity,
    val method: String,
    val body: JSONObject?,
    val errorCallback: (String, String?) -> Any?,
    val token: String?,
    val responseHandler: (JSONObject) -> Any?
) : Runnable {

    override fun run() {
        val requestStartedAt = System.currentTimeMillis()
        // The tag only labels log lines: any path containing "/api/" is logged as API, and every
        // other path as HTTPS.
        val source = if (path.contains("/api/")) "API" else "HTTPS"
        val logPath = MainActivity.stripQuery(path)

        // Sensitive request data is masked before it reaches the log.
        val bodyDescription = when {
            body == null -> ""
            // Cast bodies get a hand-built summary. load_game hides the game, and any body with
            // "code" hides the pairing code. Otherwise only the command, the ply, the two send
            // flags and the presence of coach_email are shown, so
            // {"command":"move","ply":12,"fen":"x"} logs as {command=move, ply=12}.
            path.startsWith("/cast/") -> {
                val command = body.optString("command")
                val summary = when {
                    command == "load_game" -> "{command=load_game, game=<redacted>}"
                    body.has("code") -> "{code=<pairing-code-redacted>}"
                    else -> {
                        val parts = ArrayList<String>()
                        if (!command.isBlank()) parts.add("command=$command")
                        if (body.has("ply")) parts.add("ply=" + body.optInt("ply"))
                        if (body.optBoolean("send_email", false)) parts.add("send_email=true")
                        if (body.optBoolean("confirm_send", false)) parts.add("confirm_send=true")
                        if (body.has("coach_email")) parts.add("coach_email=<redacted>")
                        // If none of the known fields is present, the whole cast body is hidden
                        // rather than logged as "{}".
                        if (parts.isEmpty()) {
                            "{cast=<redacted>}"
                        } else {
                            parts.joinToString(prefix = "{", postfix = "}")
                        }
                    }
                }
                " body=$summary"
            }
            // Login, register and import bodies are never itemized; these checks run only for
            // paths that did not start with "/cast/".
            path.contains("/mobile/login/", false) ||
                path.contains("/mobile/register/", false) -> {
                " body=<credentials redacted>"
            }
            path.contains("/imported-games/", false) -> {
                " body=<import payload redacted>"
            }
            else -> {
                // In the generic case, a key is masked when its lowercased name contains token,
                // email, password, pgn or two_factor, so "refreshToken" or "user_email" become
                // "<redacted>". Other values are copied unchanged, and the serialized result is
                // cut to 1200 characters.
                val redactedBody = JSONObject()
                val keys = body.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val safeValue = when {
                        key.lowercase(Locale.US).contains("token", false) ||
                            key.lowercase(Locale.US).contains("email", false) ||
                            key.lowercase(Locale.US).contains("password", false) ||
                            key.lowercase(Locale.US).contains("pgn", false) ||
                            key.lowercase(Locale.US).contains("two_factor", false) -> "<redacted>"
                        else -> body.opt(key)
                    }
                    redactedBody.put(key, safeValue)
                }
                " body=" + redactedBody.toString().take(1200)
            }
        }
        activity.logEvent(source, "$method $logPath$bodyDescription")

        var connection: HttpURLConnection? = null
        try {
            // The path is appended to the api_base_url setting, so it must begin with "/".
            val url = URL(activity.sharedPrefs().getString("api_base_url", "https://chess.example") + path)
            val openConnection = url.openConnection() as HttpURLConnection
            connection = openConnection
            openConnection.requestMethod = method
            openConnection.connectTimeout = 10000
            openConnection.readTimeout = 15000
            openConnection.setRequestProperty("Accept", "application/json")
            openConnection.setRequestProperty("User-Agent", "ChessApp/1.32 Android")
            // A null or blank token sends no Authorization header at all.
            if (token != null && !token.isBlank()) {
                openConnection.setRequestProperty("Authorization", "Bearer $token")
            }
            // Only requests with a body enable output and declare a JSON content type. The output
            // stream is closed by use before responseCode is read.
            if (body != null) {
                openConnection.doOutput = true
                openConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                openConnection.outputStream.use { stream ->
                    stream.write(body.toString().toByteArray(Charsets.UTF_8))
                }
            }
            val responseCode = openConnection.responseCode
            // Non-2xx responses read errorStream, which can be null; the elvis then turns the body
            // into an empty string.
            val stream: InputStream? = if (responseCode in 200..299) openConnection.inputStream else openConnection.errorStream
            val responseBody = stream?.let { responseStream ->
                InputStreamReader(responseStream, Charsets.UTF_8).use { reader ->
                    BufferedReader(reader, 8192).readText()
                }
            } ?: ""
            val elapsed = System.currentTimeMillis() - requestStartedAt
            activity.logEvent(
                source,
                "$method $logPath -> $responseCode (${elapsed}ms)" +
                    MainActivity.describeResponse(path, responseBody)
            )
            if (responseCode in 200..299) {
                // An empty 2xx body becomes an empty JSONObject rather than failing to parse. A
                // non-JSON body throws JSONException, which lands in the catch below and is
                // reported through errorCallback, after the success status has already been
                // logged.
                val json = if (responseBody.isBlank()) JSONObject() else JSONObject(responseBody)
                activity.mainHandler.post(ActionRunnable(responseHandler, json, 0))
                return
            }
            val failure = MainActivity.parseErrorResponse(responseBody, responseCode)
            activity.postStatus(errorCallback, failure.message, failure.code)
            return
        } catch (e: Exception) {
            val elapsed = System.currentTimeMillis() - requestStartedAt
            activity.logEvent(source, "$method $logPath failed (${elapsed}ms): ${e.message ?: "Unknown network error."}")
            // An exception without a message falls back to a fixed text, and the code argument is
            // passed as null.
            activity.postStatus(errorCallback, e.message ?: "Unknown network error.", null)
            return
        } finally {
            // This runs after every return, so the connection is released on success, HTTP error
            // and exception alike. It stays null if building the URL or opening the connection
            // threw.
            connection?.disconnect()
        }
    }
}
