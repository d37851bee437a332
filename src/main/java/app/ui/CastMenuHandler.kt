/*
 * Routes callbacks for the settings, collections, import and cast screens through one class that
 * implements both a one-argument and a two-argument function type, with the constructor's kind
 * picking the branch inside whichever invoke is called. The one-argument invoke saves a single
 * account setting, moves to another screen, or fills a SettingsPanel with rows. Those rows' click
 * targets are further SettingsActionRunnable, ActivityAction and MenuAction objects that carry
 * their own kinds. The two-argument invoke handles a message text and an optional reason code. The
 * token is forwarded to most of the screens and actions it opens.
 */
package app.ui

import W.f6
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import com.andromeda1957.chessnative.MainActivity
import com.andromeda1957.chessnative.R
import org.json.JSONObject

/** Callbacks shared by the settings, collections, import and cast screens, selected by [kind]. */
class CastMenuHandler(
    val activity: MainActivity,
    val token: String,
    val kind: Int,
) : (Any?) -> Unit, (Any?, Any?) -> Unit {
    /**
     * The type of value depends on kind, and a mismatch throws ClassCastException. Kinds 0, 2 and
     * 3 take an Int. Kinds 1, 4, 12 and 14 take a JSONObject. Kinds 6 to 10 and 16 take a
     * SettingsPanel. Any kind without its own branch, such as 11 or 15, falls to the last branch
     * and must pass an Int.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            // Each save sends a one-key JSON object, so only that setting is named in the request;
            // e.g. a value of 70 sends {"sound_volume":70}.
            0 -> activity.saveAccountSettings(token, JSONObject().put("sound_volume", value as Int))
            1 -> {
                // The settings are loaded first and the screen is shown second, so showSettings
                // runs after the activity has taken the new values.
                activity.loadSettingsFromJson(value as JSONObject)
                activity.showSettings(token)
            }
            2 -> activity.saveAccountSettings(token, JSONObject().put("engine_lines", value as Int))
            3 -> activity.saveAccountSettings(token, JSONObject().put("engine_depth", value as Int))
            4 -> {
                val collection = value as JSONObject
                // A missing name falls back to "Collection". The detail URL becomes empty when
                // either "urls" or its "api_detail" key is absent, and an empty or blank URL sends
                // the user back to the collection list instead of a detail screen.
                val name = collection.optString("name", "Collection")
                val detailUrl = collection.optJSONObject("urls")?.optString("api_detail") ?: ""
                if (!detailUrl.isBlank()) {
                    activity.showCollectionDetail(name, detailUrl, token)
                } else {
                    activity.showCollections(token)
                }
            }
            5 -> {
                // Kind 5 ignores value entirely; it only confirms the deletion and reloads the
                // list.
                Toast.makeText(activity, "Collection deleted.", Toast.LENGTH_SHORT).show()
                activity.showCollections(token)
            }
            6 -> {
                val card = value as SettingsPanel
                // Each row's click target is a SettingsActionRunnable kind: 21 opens imported
                // games, 22 opens collections and 23 opens the import screen.
                card.row(2130968615, "Imported games", "View and search your games", onClick = SettingsActionRunnable(activity, token, 21))
                card.row(2130968609, "Collections", "Your saved player collections", onClick = SettingsActionRunnable(activity, token, 22))
                card.row(2130968613, "Import PGN or URL", "Add a game to your library", onClick = SettingsActionRunnable(activity, token, 23))
            }
            7 -> {
                val card = value as SettingsPanel
                card.row(
                    2130968600,
                    "Board theme",
                    value = boardThemeLabel(activity.boardTheme),
                    swatchColor = activity.boardTheme.previewColor,
                    onClick = ActivityAction(activity, token, 2),
                )
                // Only the first character of the piece set name is capitalised, e.g. "classic"
                // becomes "Classic".
                val pieces = activity.pieceSet.replaceFirstChar { it.uppercase() }
                card.row(R.drawable.ic_pieces, "Pieces", value = pieces, onClick = ActivityAction(activity, token, 3))
            }
            8 -> {
                val card = value as SettingsPanel
                // Each switch starts from the activity's current flag, and each gets its own
                // listener: CheckedChangeListener kind 0 for the engine and kind 1 for the gauge.
                val stockfishSwitch = Switch(activity)
                stockfishSwitch.isChecked = activity.engineEnabled
                stockfishSwitch.setOnCheckedChangeListener(CheckedChangeListener(activity, token, 0))
                val accent = Palette.accent
                val textColor = Palette.textPrimary
                card.addRow(
                    activity.settingsRow(2130968612, "Stockfish analysis", "Local engine on this device", null, accent, textColor, false, stockfishSwitch, null),
                    false,
                )
                val gaugeSwitch = Switch(activity)
                gaugeSwitch.isChecked = activity.engineEvalBar
                gaugeSwitch.setOnCheckedChangeListener(CheckedChangeListener(activity, token, 1))
                card.addRow(
                    activity.settingsRow(2130968598, "Evaluation gauge", "Show the score gauge beside the board", null, accent, textColor, false, gaugeSwitch, null),
                    true,
                )
                // Depth and line count are shown as plain numbers, and tapping them opens
                // ActivityAction kinds 0 and 1.
                card.row(
                    2130968610,
                    "Search depth",
                    "Higher is stronger but slower",
                    activity.engineDepth.toString(),
                    onClick = ActivityAction(activity, token, 0),
                )
                card.row(
                    2130968616,
                    "Analysis lines",
                    "Principal variations shown",
                    activity.engineLines.toString(),
                    onClick = ActivityAction(activity, token, 1),
                )
            }
            9 -> {
                val card = value as SettingsPanel
                // Only whether an address is saved is shown, never the address itself. Kind 29 has
                // no branch in SettingsActionRunnable, so it reaches that class's fallback, which
                // opens showCoachEmail with the saved address.
                card.row(
                    2130968598,
                    "Coach email",
                    if (activity.castCoachEmail.isBlank()) "No saved recipient" else "Saved recipient",
                    onClick = SettingsActionRunnable(activity, token, 29),
                )
            }
            10 -> {
                val card = value as SettingsPanel
                card.row(R.drawable.ic_refresh, "Check for update", "Download the latest APK", onClick = MenuAction(activity, 22))
                // The debug log row is added only while debug logs are enabled.
                if (activity.debugLogsEnabled) {
                    card.row(R.drawable.ic_settings, "Debug logs", "HTTPS, API, and app events", onClick = ActivityAction(activity, token, 4))
                }
            }
            12 -> {
                val game = value as JSONObject
                // The screen is rebuilt in place. Views are appended to contentLayout in order, so
                // clearing it first keeps the old content from staying above the new status, game
                // entry and buttons.
                activity.contentLayout.removeAllViews()
                activity.addBackHeader("Menu", MenuAction(activity, 1))
                activity.showStatus("Imported " + game.optString("display_white") + " vs " + game.optString("display_black") + ".")
                // The entry's action is kind 5, which opens the import screen. The two buttons use
                // kind 6 for imported games and kind 7 to open the import screen again.
                activity.addGameEntry(game, SettingsActionRunnable(activity, token, 5), token)
                val content = activity.contentLayout
                val viewButton = activity.createPrimaryButton("View imported games", SettingsActionRunnable(activity, token, 6))
                // Heights are 48 and 44 dp. The margins put 6 dp above and 8 dp below the primary
                // button and 12 dp below the secondary one.
                val viewParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(48))
                viewParams.topMargin = activity.dp(6)
                viewParams.bottomMargin = activity.dp(8)
                content.addView(viewButton, viewParams)
                val anotherContent = activity.contentLayout
                val anotherButton = activity.createSecondaryButton("Import another", SettingsActionRunnable(activity, token, 7))
                val anotherParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(44))
                anotherParams.bottomMargin = activity.dp(12)
                anotherContent.addView(anotherButton, anotherParams)
            }
            13 -> {
                val raw = ((value as q0.a_2).a.b as f6).c
                // A null string becomes empty before trimming, so a result with no text is treated
                // as a blank code.
                var code = (raw ?: "").trim()
                // Pairing QR codes may carry the "andromeda-cast:" scheme in front of the code.
                if (code.lowercase().startsWith("andromeda-cast:")) {
                    // The check ignores case, but the cut is made by length: 15 is the length of
                    // the prefix. So the prefix followed by "XY9" leaves "XY9", and the prefix
                    // alone leaves a blank code that gets the error message.
                    code = code.substring(15)
                }
                if (code.isBlank()) {
                    activity.showCastDesktop("QR code did not contain a cast pairing code.")
                } else {
                    activity.pairDesktop(token, code)
                }
            }
            14 -> {
                val response = value as JSONObject
                try {
                    // Any exception while rendering is caught. It is logged under "CAST", using
                    // "Unknown error." when it has no message, and the cast desktop screen is
                    // shown with a short notice instead.
                    activity.renderCastSession(response, token, MenuAction(activity, 28))
                } catch (e: Exception) {
                    activity.logEvent("CAST", "Failed to resume cast session: " + (e.message ?: "Unknown error."))
                    activity.showCastDesktop("Could not return to that cast session.")
                }
            }
            16 -> {
                val card = value as SettingsPanel
                // Scanning and manual entry open ActivityAction kinds 7 and 8.
                card.row(R.drawable.ic_cast, "Scan QR code", "Open the camera and scan the browser code", onClick = ActivityAction(activity, token, 7))
                card.row(R.drawable.ic_settings, "Enter code manually", "Fallback when scanning is unavailable", onClick = ActivityAction(activity, token, 8))
            }
            else -> activity.showGameSearch(token, value as Int)
        }
    }

    /**
     * message must be a non-null String or the cast throws, while reason may be null. For kind 11,
     * either of the two two-factor codes makes showSignIn receive true as its third argument. For
     * every other kind, the reason decides between forgetting an ended desktop session and
     * reporting an unpair failure.
     */
    override fun invoke(message: Any?, reason: Any?) {
        val text = message as String
        val code = reason as String?
        when (kind) {
            11 -> {
                val twoFactor = code == "two_factor_required" || code == "invalid_two_factor"
                activity.showSignIn(text, token, twoFactor)
            }
            else -> when (code) {
                "session_expired", "session_closed", "not_found" -> {
                    // These three codes all take the same path: the stored desktop pairing is
                    // forgotten before the pairing screen is shown.
                    activity.forgetCastDesktop()
                    activity.showCastDesktop("That desktop session already ended. Pair again to cast.")
                }
                else -> {
                    // Any other code, null included, shows the cast home first and then the
                    // pairing screen with the message appended, e.g. "Could not unpair desktop:
                    // timeout".
                    activity.showCastHome(token)
                    activity.showCastDesktop("Could not unpair desktop: $text")
                }
            }
        }
    }
}
