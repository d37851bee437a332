/*
 * Runs one of many account, settings, collection and import actions when invoked with no
 * arguments, with the constructor's kind selecting which. Most kinds only navigate by calling a
 * show method on the activity with the token. A few save one account setting, copy a string to the
 * clipboard, post a logout request, or build a screen or popup. The screens it builds wire their
 * back headers and buttons to new SettingsActionRunnable, CastMenuHandler and other action
 * objects, so navigation continues through these kinds. Any kind without a branch, such as 29,
 * opens the coach email screen with the saved address.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.andromeda1957.chessnative.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Holds nothing besides its constructor values, so the same instance can be invoked again to
 * repeat its action.
 */
class SettingsActionRunnable(
    val activity: MainActivity,
    val token: String,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kinds 0 to 3 and several later kinds behave identically here; for example, the back
            // header built by kind 26 uses kind 2 to return to settings.
            0 -> activity.showSettings(token)
            1 -> activity.showSettings(token)
            2 -> activity.showSettings(token)
            3 -> activity.showSettings(token)
            4 -> activity.run {
                // The coach email is cleared by saving an empty string for "cast_coach_email".
                saveAccountSettings(token, JSONObject().put("cast_coach_email", ""))
            }
            5 -> activity.showImportGame(token)
            6 -> activity.showImportedGamesDefault(token)
            7 -> activity.showImportGame(token)
            8 -> activity.showCollections(token)
            // Kinds 9 and 10 both put this object's token string on the clipboard as plain text;
            // they differ only in the toast shown afterwards.
            9 -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("Andromeda debug logs", token))
                .also { Toast.makeText(activity, "Debug logs copied", Toast.LENGTH_SHORT).show() }
            10 -> (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("Andromeda debug logs", token))
                .also { Toast.makeText(activity, "Visible debug logs copied", Toast.LENGTH_SHORT).show() }
            11 -> activity.showSettings(token)
            12 -> activity.showSettings(token)
            13 -> activity.showSettings(token)
            14 -> activity.showCollections(token)
            15 -> activity.showSettings(token)
            16 -> activity.showSettings(token)
            17 -> activity.showSettings(token)
            18 -> activity.showCollections(token)
            19 -> activity.showCollections(token)
            20 -> activity.run {
                // Always saves speech_enabled as true; no branch here turns it off.
                saveAccountSettings(token, JSONObject().put("speech_enabled", true))
            }
            21 -> activity.showImportedGamesDefault(token)
            22 -> activity.showCollections(token)
            23 -> activity.showImportGame(token)
            24 -> activity.showSettings(token)
            25 -> activity.run {
                // Posts an empty JSON body to the logout endpoint and hands over AccountActions
                // kinds 8 and 9 as its callbacks.
                postJson("/api/v1/account/mobile/logout/", JSONObject(), token, AccountActions(this, 8), AccountActions(this, 9))
            }
            26 -> activity.run {
                // The screen shell is built first, then the back header and loading indicator, and
                // only then is the settings request sent. The hub returned by beginScreen is given
                // to both ScreenCallback kinds 4 and 5.
                val hub = beginScreen(
                    NavTab.ACCOUNT,
                    "Move sounds",
                    "Choose your board sound set.",
                    true,
                    true,
                    false,
                )
                addBackHeader("Settings", SettingsActionRunnable(this, token, 2))
                showLoading("Loading sounds")
                getJson(
                    "/api/v1/account/mobile/settings/",
                    ScreenCallback(this, hub, token, 4),
                    ScreenCallback(this, hub, token, 5),
                    token,
                )
            }
            27 -> activity.run {
                val volume = soundVolume
                // onDone is a CastMenuHandler of kind 0, whose one-argument invoke saves an Int as
                // sound_volume.
                val onDone = CastMenuHandler(this, token, 0)
                val panel = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
                panel.setPadding(dp(18), dp(16), dp(18), dp(16))
                panel.background = createBackground(Palette.surface, Palette.border, dp(14).toFloat())
                // Shared with the seek bar and Done listeners, which update and read the chosen volume.
                val selected = Ref.IntRef()
                // The stored volume is clamped to the slider's 0 to 100 range, e.g. 130 becomes
                // 100 and -5 becomes 0, so the label and the slider start at the same value.
                selected.element = volume.coerceIn(0, 100)
                val percentLabel = TextView(this)
                percentLabel.text = "${selected.element}%"
                percentLabel.setTextColor(Palette.accent)
                percentLabel.textSize = 15.0f
                val bold = Typeface.DEFAULT_BOLD
                percentLabel.typeface = bold
                percentLabel.gravity = Gravity.END
                percentLabel.includeFontPadding = false
                val header = LinearLayout(this)
                header.orientation = LinearLayout.HORIZONTAL
                header.gravity = Gravity.CENTER_VERTICAL
                val label = TextView(this)
                label.text = "Volume"
                val textColor = Palette.textPrimary
                label.setTextColor(textColor)
                label.textSize = 17.0f
                label.typeface = bold
                label.includeFontPadding = false
                header.addView(label, LinearLayout.LayoutParams(0, dp(28), 1.0f))
                header.addView(percentLabel, LinearLayout.LayoutParams(dp(64), dp(28)))
                val headerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                headerParams.bottomMargin = dp(12)
                panel.addView(header, headerParams)
                val slider = SeekBar(this)
                slider.max = 100
                slider.progress = selected.element
                val accent = Palette.accent
                slider.progressTintList = ColorStateList.valueOf(accent)
                slider.thumbTintList = ColorStateList.valueOf(accent)
                slider.progressBackgroundTintList = ColorStateList.valueOf(Color.rgb(58, 70, 80))
                // The same IntRef and label that the header shows are handed to the seek listener.
                slider.setOnSeekBarChangeListener(PercentSeekListener(selected, percentLabel))
                val sliderParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
                sliderParams.bottomMargin = dp(8)
                panel.addView(slider, sliderParams)
                // The Done listener is created before the popup exists. It therefore gets a
                // one-slot array, which is filled with the popup only after showAtLocation.
                val popups = arrayOfNulls<PopupWindow>(1)
                val done = TextView(this)
                done.text = "Done"
                done.gravity = Gravity.CENTER
                done.setTextColor(textColor)
                done.textSize = 14.0f
                done.typeface = bold
                done.includeFontPadding = false
                done.background = createBackground(withAlpha(accent, 40), accent, dp(7).toFloat())
                done.isClickable = true
                done.isFocusable = true
                done.setOnClickListener(ClickAction2(popups, onDone, selected, 2))
                panel.addView(done, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)))
                // The width is the screen width less 42 dp, e.g. 970 on a 1080-pixel screen where
                // dp(42) is 110 pixels. The last argument makes the popup focusable, and the
                // outside-touch flag with a transparent background lets a touch outside dismiss
                // it.
                val popup = PopupWindow(
                    panel,
                    resources.displayMetrics.widthPixels - dp(42),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true,
                )
                popup.isOutsideTouchable = true
                popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                popup.elevation = dp(16).toFloat()
                popup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0)
                popups[0] = popup
            }
            28 -> activity.run {
                beginScreen(
                    NavTab.ACCOUNT,
                    "New Collection",
                    "Create a saved game list.",
                    true,
                    true,
                    false,
                )
                // Back returns through kind 8 to the collection list.
                addBackHeader("Collections", SettingsActionRunnable(this, token, 8))
                val name = createTextInput("Collection name")
                val content = contentLayout
                val nameParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
                nameParams.bottomMargin = dp(12)
                content.addView(name, nameParams)
                val buttonContent = contentLayout
                // The input view itself, not its current text, is passed to CollectionFormAction.
                val saving = createPrimaryButton("Create", CollectionFormAction(this, name, token))
                val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48))
                buttonParams.bottomMargin = dp(12)
                buttonContent.addView(saving, buttonParams)
            }
            else -> activity.showCoachEmail(token, "", activity.castCoachEmail)
        }
    }
}
