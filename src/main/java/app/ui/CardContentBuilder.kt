/*
 * Builds the rows of a settings panel from a JSON list, or handles a failed cast recovery,
 * depending on which function overload is called. The one-argument invoke switches on mode: 0 adds
 * piece-set rows with a bitmap preview, 1 adds an optional speech row and then sound rows, 2 adds
 * board-theme rows with a checkerboard swatch, and any other mode adds collection rows. In each of
 * these modes payload is the JSON array of items and extra is passed to the row actions. The
 * two-argument invoke reads payload as a CastSession and extra as an optional callback instead.
 * All four fields are fixed when the object is built.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.andromeda1957.chessnative.MainActivity
import com.andromeda1957.chessnative.R
import org.json.JSONArray

/** Fills a settings card with the rows chosen by [mode], or reports a failed cast recovery. */
class CardContentBuilder : (Any?) -> Any, (Any?, Any?) -> Any {
    /**
     * Chooses the branch of the one-argument invoke; any value other than 0, 1 or 2 falls through
     * to the collection rows.
     */
    val mode: Int
    val activity: MainActivity
    /**
     * Holds a JSONArray for the one-argument invoke but a CastSession for the two-argument one, so
     * the caller must pick the overload that matches what it stored.
     */
    val payload: Any?
    val extra: Any?

    constructor(activity: MainActivity, payload: JSONArray?, extra: String) {
        // This constructor always builds the speech and sound rows.
        this.mode = 1
        this.activity = activity
        this.payload = payload
        this.extra = extra
    }

    /**
     * General constructor; the caller supplies mode, so the meaning of payload and extra follows
     * from it.
     */
    constructor(payload: Any?, activity: MainActivity, extra: Any?, mode: Int) {
        this.mode = mode
        this.activity = activity
        this.payload = payload
        this.extra = extra
    }

    override fun invoke(p1: Any?): Any =
        when (mode) {
            0 -> {
                val panel = p1 as SettingsPanel
                // A null list adds no rows and returns Unit at once.
                val items = payload as JSONArray? ?: return Unit
                for (index in 0 until items.length()) {
                    val item = items.getJSONObject(index)
                    // optString yields an empty string when "key" is missing, so an item without a
                    // key still makes a row.
                    val key = item.optString("key")
                    val row = FrameLayout(activity).apply {
                        background = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = activity.dp(11).toFloat()
                            setColor(ScreenViews.withAlpha(Palette.accent, 22))
                            setStroke(activity.dp(1), ScreenViews.withAlpha(Palette.accent, 50))
                        }
                    }
                    val piecePreview = ImageView(activity)
                    // When no bitmap loads for the key, the row falls back to the generic
                    // piece-set icon tinted with the accent colour.
                    val bitmap = ScreenViews.loadPieceBitmap(activity, key, 'N', activity.dp(30))
                    if (bitmap != null) {
                        piecePreview.setImageBitmap(bitmap)
                    } else {
                        piecePreview.setImageResource(R.drawable.ic_sets_piecesets)
                        piecePreview.imageTintList =
                            ColorStateList.valueOf(Palette.accent)
                    }
                    row.addView(
                        piecePreview,
                        FrameLayout.LayoutParams(activity.dp(30), activity.dp(30), Gravity.CENTER)
                    )
                    // A blank or missing label falls back to the key with its first letter
                    // capitalised, e.g. key "alpha" gives "Alpha"; if the key is empty too, the
                    // title is empty.
                    val title = item.optString("label")
                        .ifBlank {
                            key.replaceFirstChar { character -> character.uppercase() }
                        }
                    // A row shows as selected only when its key equals the activity's current
                    // piece set.
                    SettingsPanel.addOptionRow(panel,
                        row,
                        title,
                        null,
                        key == activity.pieceSet,
                        ConfigAction(activity, extra as String, key, 3),
                        20
                    )
                }
                Unit
            }
            1 -> {
                val panel = p1 as SettingsPanel
                val token = extra as String
                // The speech row comes before the sound list, only on a robot board, and shows as
                // selected while speech is on.
                if (activity.isRobotBoard) {
                    SettingsPanel.addOptionRow(panel,
                        ScreenViews.createIconBadge(activity, R.drawable.ic_sets_speech, Palette.accent),
                        "Speech",
                        "Read moves aloud",
                        activity.speechEnabled,
                        SettingsActionRunnable(activity, token, 20),
                        16
                    )
                }
                val items = payload as JSONArray? ?: return Unit
                for (index in 0 until items.length()) {
                    val item = items.getJSONObject(index)
                    val key = item.optString("key")
                    // The "silent" entry gets the dim text colour; every other sound gets the
                    // accent colour.
                    val color = if (key == "silent") Palette.textDim else Palette.accent
                    val badge = ScreenViews.createIconBadge(activity, R.drawable.ic_sets_audio, color)
                    val title = item.optString("label")
                        .ifBlank {
                            key.replaceFirstChar { character -> character.uppercase() }
                        }
                    // While speech is on, no sound row shows as selected.
                    SettingsPanel.addOptionRow(panel,
                        badge,
                        title,
                        null,
                        !activity.speechEnabled && key == activity.soundSet,
                        ConfigAction(activity, token, key, 4),
                        20
                    )
                }
                Unit
            }
            2 -> {
                val panel = p1 as SettingsPanel
                val items = payload as JSONArray? ?: return Unit
                for (index in 0 until items.length()) {
                    val item = items.getJSONObject(index)
                    val key = item.optString("key")
                    // A missing or unparseable colour makes Color.parseColor throw, and the swatch
                    // then uses textPrimary for the light squares and accent for the dark ones.
                    val light = try {
                        Color.parseColor(item.optString("light"))
                    } catch (_: Exception) {
                        Palette.textPrimary
                    }
                    val dark = try {
                        Color.parseColor(item.optString("dark"))
                    } catch (_: Exception) {
                        Palette.accent
                    }
                    val swatch = CheckerboardView(activity, light, dark)
                    val title = item.optString("label")
                        .ifBlank {
                            key.replaceFirstChar { character -> character.uppercase() }
                        }
                    // Selection compares the key against the name of the current board theme.
                    SettingsPanel.addOptionRow(panel,
                        swatch,
                        title,
                        null,
                        key == activity.boardTheme.name,
                        ConfigAction(activity, extra as String, key, 2),
                        20
                    )
                }
                Unit
            }
            else -> {
                val panel = p1 as SettingsPanel
                // Unlike the other modes, there is no null check here, so a null payload throws at
                // this cast.
                val items = payload as JSONArray
                for (index in 0 until items.length()) {
                    val item = items.getJSONObject(index)
                    // A missing count reads as 0, so the subtitle reads "0 games"; only a count of
                    // exactly 1 drops the plural "s".
                    val count = item.optInt("game_count")
                    // The name falls back to "Collection" only when the field is missing.
                    val name = item.optString("name", "Collection")
                    SettingsPanel.addSettingsRow(panel,
                        R.drawable.ic_sets_pgn,
                        name,
                        "$count game${if (count == 1) "" else "s"}",
                        null,
                        0,
                        0,
                        CollectionFormAction(item, activity, extra as String, 4),
                        248
                    )
                }
                Unit
            }
        }

    /**
     * This overload handles a failed cast recovery: payload must be the CastSession,
     * message a String, and code a String or null.
     */
    override fun invoke(message: Any?, code: Any?): Any {
        // Each cast throws when an argument has a different type, before any state is touched.
        val detail = message as String
        val reason = code as String?
        val controller = payload as CastSession
        // When the session is no longer active, nothing happens and only Unit is returned.
        if (controller.isCastActive()) {
            // The sent flag is cleared whichever way the failure is handled below.
            controller.sentOnce = false
            // These three reasons close the session with a pairing message; any other reason,
            // including null, keeps the session and shows a retry status instead.
            if (reason == "session_expired" || reason == "session_closed" || reason == "not_found") {
                controller.closeWithStatus("That desktop session ended. Pair again to cast.")
            } else {
                controller.queueStatus("Desktop sync interrupted. Tap again to retry.", Palette.magenta)
                // A null reason is logged as "network".
                activity.logEvent("CAST", "Cast recovery failed ${reason ?: "network"}: $detail")
                (extra as (() -> Unit)?)?.invoke()
            }
        }
        // Both overloads return Unit, which satisfies the Any return type of the function
        // interfaces.
        return Unit
    }
}
