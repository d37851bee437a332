/*
 * Runs one of several jobs chosen by mode, and each mode casts the two payload slots to its own
 * types. Mode 1 downloads the APK named in the update JSON into the cache and hashes it while
 * streaming. It then posts, through activity.mainHandler, a mode 2 task carrying the file or a
 * mode 3 task carrying the exception. Modes 2 and 3 act only while taskId still matches the
 * activity's current generation. Mode 0 hands a payload to a Handle callback, and any other mode
 * delivers engine candidates.
 */
package app.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import app.ui.AccountActions
import app.ui.StockfishEngine
import app.ui.ValueFormatter
import com.andromeda1957.chessnative.MainActivity
import org.json.JSONObject
import java.io.File
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class UpdateDownloadTask private constructor(private val mode: Int, private val taskId: Int, private val firstArgument: Any, private val secondArgument: Any) : Runnable {

	constructor(taskId: Int, activity: MainActivity, info: JSONObject) : this(mode = 1, taskId = taskId, firstArgument = info, secondArgument = activity)

	constructor(taskId: Int, engine: StockfishEngine, results: List<*>) : this(mode = 4, taskId = taskId, firstArgument = engine, secondArgument = results)

	/**
	 * This public constructor takes firstArgument before taskId and mode last, and this class
	 * builds its mode 2 and mode 3 tasks through it.
	 */
	constructor(firstArgument: Any, taskId: Int, secondArgument: Serializable, mode: Int) : this(mode, taskId, firstArgument, secondArgument)

	override fun run() {
		when (mode) {
			0 -> {
				val operation = firstArgument as Handle
				@Suppress("UNCHECKED_CAST") operation.callback.deliver(handleIndex = taskId, content = secondArgument as Serializable)
			}
			1 -> {
				val info = firstArgument as JSONObject
				val activity = secondArgument as MainActivity
				var connection: HttpURLConnection? = null
				try {
					val apkUrl = info.optString("apk_url")
					val expectedSha = info.optString("sha256")
					// Both fields are required, and a missing or blank value ends the task with a
					// status message before any download starts.
					if (apkUrl.isNullOrBlank() || expectedSha.isNullOrBlank()) {
						activity.postStatus(callback = AccountActions(activity, 11), text = "Update metadata was incomplete.", null)
						return
					}
					val directory = File(activity.cacheDir, "updates").apply { mkdirs() }
					val apk = File(directory, "andromeda-chess-${info.optString("version_name")}.apk")
					connection = (URL(apkUrl).openConnection() as HttpURLConnection).apply {
						requestMethod = "GET"
						connectTimeout = 10000
						readTimeout = 45000
						setRequestProperty("User-Agent", "AndromedaChess/1.32 Android")
					}
					// A response code outside the 2xx range becomes an exception, so the catch
					// block posts a mode 3 failure.
					if (connection.responseCode !in 200 until 300) throw IllegalStateException("Andromeda returned HTTP ${connection.responseCode}.")
					val digest = MessageDigest.getInstance("SHA-256")
					connection.inputStream.use { input ->
						apk.outputStream().use { output ->
							val buffer = ByteArray(128 * 1024)
							var length = input.read(buffer)
							// Each chunk goes to the digest and to the file together, so the hash
							// covers exactly the bytes that were written.
							while (length > 0) {
								digest.update(buffer, 0, length)
								output.write(buffer, 0, length)
								length = input.read(buffer)
							}
						}
					}
					// The digest bytes are joined through ValueFormatter and compared
					// case-insensitively with the expected value, and on a mismatch the file is
					// deleted before the failure is reported.
					val actual = digest.digest().joinToString(separator = "", transform = ValueFormatter(2) as (Byte) -> CharSequence)
					if (!actual.equals(expectedSha, ignoreCase = true)) {
						apk.delete()
						throw IllegalStateException("Downloaded APK did not match the release checksum.")
					}
					activity.mainHandler.post(UpdateDownloadTask(activity, taskId, apk, 2))
				} catch (error: Exception) {
					activity.mainHandler.post(UpdateDownloadTask(activity, taskId, error, 3))
				} finally {
					connection?.disconnect()
				}
			}
			2 -> {
				val generation = taskId
				val activity = firstArgument as MainActivity
				// A generation that is no longer current means a newer check has replaced this
				// one, so the result is ignored.
				if (!activity.isCurrentGeneration(generation)) return
				MainActivity.showErrorMessage(activity, "Download verified. Opening Android installer...")
				val apk = secondArgument as File
				// From Android O, installing requires this app's unknown-sources permission;
				// without it, the user is sent to that settings screen and no install is
				// attempted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
					activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply { data = Uri.parse("package:${activity.packageName}") })
					MainActivity.showErrorMessage(activity, "Allow installs from Andromeda Chess, then return to Settings and tap Check for update.")
					return
				}
				// The file is shared through the app's FileProvider authority with a read grant,
				// so that the installer can open a file stored in the private cache.
				val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
				activity.startActivity(
					Intent(Intent.ACTION_VIEW).apply {
						setDataAndType(uri, "application/vnd.android.package-archive")
						addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					},
				)
			}
			3 -> {
				val activity = firstArgument as MainActivity
				if (activity.isCurrentGeneration(taskId)) activity.showInfo((secondArgument as Exception).message ?: "Update download failed.")
			}
			else -> {
				val generation = taskId
				val operation = firstArgument as StockfishEngine
				val candidates = secondArgument as List<*>
				// Candidates are dropped unless taskId equals the engine's search generation.
				if (generation == operation.searchGeneration) operation.onSuccess?.invoke(candidates)
			}
		}
	}
}
