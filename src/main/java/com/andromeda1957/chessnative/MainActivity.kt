/*
 * Hosts the app's screens in one activity. buildShell stacks a backdrop under a column made of a
 * header, a scrolling page, a footer slot and a tab bar, and ScreenViews screens fill the page
 * after beginScreen has cleared it. beginScreen also raises a generation counter that later
 * replies check with isCurrentGeneration. At start-up, stored preferences are copied into the
 * public setting fields and the speech player, and a stored token starts loading the account
 * settings. Requests and photo uploads run on the worker pool, and postStatus hands results back
 * to the main thread through mainHandler.
 */
package com.andromeda1957.chessnative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.ui.ActionClickListener
import app.ui.ActivityNavTask
import app.ui.ApiFailure
import app.ui.ApiRequestTask
import app.ui.BoardTheme
import app.ui.ChessBackdropView
import app.ui.CrashHandler
import app.ui.DebugLogEntry
import app.ui.DeferredTask
import app.ui.MultiTask
import app.ui.NavTab
import app.ui.Palette
import app.ui.PositionScanUploader
import app.ui.ScreenViews
import app.ui.ScrollListener
import app.ui.SpeechPlayer
import app.ui.StockfishEngine
import app.ui.UiTask
import auth.SecureTokenStore
import org.json.JSONObject
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/** The single activity: a page column under a title, a footer slot and the bottom tab bar. */
class MainActivity : Activity() {
    /**
     * Read from the cast_session_id preference in loadLocalSettings; it is null when none is
     * stored.
     */
    @JvmField var castSessionId: String? = null
    /**
     * Holds the last line added by addMessage, or null once beginScreen starts a new screen.
     */
    @JvmField var messageView: View? = null
    /**
     * The current screen sets this to take over the back key. beginScreen clears it, so one
     * screen's handler never runs on the next screen.
     */
    @JvmField var backAction: Function0<Any?>? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField val logDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * Shared by logEvent and clearDebugLog, so a trim, an append and a delete of the log file
     * never interleave across threads.
     */
    @JvmField val logLock = Any()
    /**
     * onActivityResult checks this for request 7101: an upload starts only when the file is set
     * and not empty.
     */
    @JvmField var cameraImageFile: File? = null
    @JvmField var actionButton: Button? = null
    @JvmField var engine: StockfishEngine? = null
    /**
     * Raised by each beginScreen call. Example: a screen opened as generation 4 sends a request,
     * and the user then switches tab, which makes this 5. The reply's isCurrentGeneration(4) check
     * then fails, so the reply is dropped.
     */
    @JvmField var screenGeneration = 0
    /**
     * This field and the setting fields below hold defaults. loadLocalSettings replaces each one
     * with the stored preference of the matching key, if there is one.
     */
    @JvmField var engineEnabled = true
    @JvmField var engineEvalBar = true
    @JvmField var engineDepth = 18
    @JvmField var engineLines = 3
    @JvmField var castCoachEmail = ""
    @JvmField var boardTheme = BoardTheme.BROWN
    @JvmField var pieceSet = "jdoe"
    @JvmField var soundVolume = 70
    @JvmField var soundSet = "standard"
    @JvmField var speechEnabled = false

    /** Background work: requests, uploads and downloads run here, never on the main thread. */
    @JvmField val worker = Executors.newCachedThreadPool() as ThreadPoolExecutor
    /**
     * Created in onCreate before loadLocalSettings writes the sound and speech settings into it;
     * reading it earlier throws.
     */
    lateinit var speechPlayer: SpeechPlayer
    /**
     * The page column inside the scroll view: screens add their views here, and beginScreen
     * empties it.
     */
    lateinit var contentLayout: LinearLayout
    private lateinit var root: FrameLayout
    private lateinit var backdrop: ChessBackdropView
    private lateinit var scrollView: ScrollView
    private lateinit var header: LinearLayout
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var footerSlot: FrameLayout
    private lateinit var navBar: LinearLayout
    private var prefs: SharedPreferences? = null
    private var tokenStore: SecureTokenStore? = null

    /** The current screen's fixed footer, shown under the page (the board editor's tool row). */
    internal var screenFooter: LinearLayout? = null
        set(value) {
            // Replaces the slot's content with the new footer. A null empties the slot and sets it
            // to GONE, so it takes no space. The setter uses footerSlot, so assigning this before
            // buildShell has run throws.
            field = value
            footerSlot.removeAllViews()
            if (value != null) footerSlot.addView(value)
            footerSlot.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    /** Debug logging is on in debuggable builds. */
    val debugLogsEnabled: Boolean
        get() = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** Whether the device's text-to-speech engine is ready, which the Speech row needs. */
    val isRobotBoard: Boolean
        get() = speechPlayer.ttsReady

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed first, with the previous default handler passed in, so an exception thrown
        // during the rest of start-up already reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()))
        buildShell()
        speechPlayer = SpeechPlayer(this)
        // Needs speechPlayer from the line above, because it writes the sound pack, volume and
        // speech flags into it.
        loadLocalSettings()
        val token = getTokenStore().getToken()
        ScreenViews.showHome(this)
        // Account settings are fetched only for a stored, non-blank token; without one, the home
        // screen stays as shown.
        if (token != null && token.isNotBlank()) ScreenViews.loadAccountSettings(this, token, null)
    }

    /**
     * Builds the view tree once. root is a FrameLayout that draws the backdrop beneath a vertical
     * column of header, scroll view, footer slot and tab bar.
     */
    private fun buildShell() {
        root = FrameLayout(this)
        backdrop = ChessBackdropView(this)
        root.addView(backdrop, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        header = LinearLayout(this)
        header.orientation = LinearLayout.VERTICAL
        header.setPadding(dp(18), dp(14), dp(18), dp(6))
        titleView = TextView(this)
        titleView.setTextColor(Palette.textPrimary)
        titleView.textSize = 24f
        titleView.typeface = Typeface.DEFAULT_BOLD
        subtitleView = TextView(this)
        subtitleView.setTextColor(Palette.textMuted)
        subtitleView.textSize = 13f
        header.addView(titleView)
        header.addView(subtitleView)
        column.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        scrollView = ScrollView(this)
        scrollView.isFillViewport = true
        contentLayout = LinearLayout(this)
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.setPadding(dp(14), dp(6), dp(14), dp(20))
        scrollView.addView(contentLayout, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        scrollView.viewTreeObserver.addOnScrollChangedListener(ScrollListener(this))
        // Height 0 with weight 1 gives the scroll view all the height that the header, footer slot
        // and tab bar leave free.
        column.addView(scrollView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        footerSlot = FrameLayout(this)
        footerSlot.visibility = View.GONE
        column.addView(footerSlot, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        navBar = LinearLayout(this)
        navBar.orientation = LinearLayout.HORIZONTAL
        navBar.setBackgroundColor(Palette.surfaceDark)
        // Each tab's number is passed to ActivityNavTask. getValue throws NoSuchElementException
        // for any NavTab constant missing from this map.
        val kinds = mapOf(NavTab.HOME to 1, NavTab.PLAYERS to 2, NavTab.GAMES to 0, NavTab.ANNOTATED to 3, NavTab.ACCOUNT to 10)
        for (tab in NavTab.values()) {
            val item = TextView(this)
            // Builds a two-line label, with the tab's symbol above its name in capitalised form;
            // for example, HOME becomes Home.
            item.text = tab.symbol + "\n" + tab.name.lowercase().replaceFirstChar { it.uppercase() }
            item.gravity = Gravity.CENTER
            item.textSize = 11f
            item.tag = tab
            item.setOnClickListener(ActionClickListener(ActivityNavTask(this, kinds.getValue(tab)), 0))
            navBar.addView(item, LinearLayout.LayoutParams(0, dp(58), 1f))
        }
        column.addView(navBar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        root.addView(column, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.setBackgroundColor(Palette.backgroundBlack)
        setContentView(root)
    }

    /**
     * Each read passes the current field as its default, so a missing key keeps the value the
     * field was declared with.
     */
    private fun loadLocalSettings() {
        val p = sharedPrefs()
        engineEnabled = p.getBoolean("engine_enabled", engineEnabled)
        engineEvalBar = p.getBoolean("engine_eval_bar", engineEvalBar)
        engineDepth = p.getInt("engine_depth", engineDepth)
        engineLines = p.getInt("engine_lines", engineLines)
        // The stored theme name must match an enum constant exactly. A missing or unknown name
        // keeps the current theme instead of throwing, as valueOf would.
        boardTheme = BoardTheme.values().firstOrNull { it.name == p.getString("board_theme", null) } ?: boardTheme
        pieceSet = p.getString("piece_set", pieceSet) ?: pieceSet
        soundSet = p.getString("sound_set", soundSet) ?: soundSet
        soundVolume = p.getInt("sound_volume", soundVolume)
        speechEnabled = p.getBoolean("speech_enabled", speechEnabled)
        castCoachEmail = p.getString("cast_coach_email", castCoachEmail) ?: ""
        castSessionId = p.getString("cast_session_id", null)
        speechPlayer.soundPack = soundSet
        speechPlayer.volume = soundVolume
        speechPlayer.speechEnabled = speechEnabled
        // The player is switched on every time, whatever was stored.
        speechPlayer.enabled = true
    }

    /**
     * Handles two request codes: 7101 returns the photo written to cameraImageFile, and 7102
     * carries the chosen image's uri in data. On success, the upload is queued on worker with the
     * stored token, or with an empty string when no token is stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val token = getTokenStore().getToken() ?: ""
        if (requestCode == 7101) {
            val file = cameraImageFile
            // A cancelled capture and an empty file both lead to the no-photo message instead of
            // an upload.
            if (resultCode == RESULT_OK && file != null && file.length() > 0) {
                ScreenViews.showScanPosition(this, "Uploading diagram...")
                worker.execute(PositionScanUploader(MultiTask(2, file), this, token, file.name))
            } else {
                ScreenViews.showScanPosition(this, "No photo was taken.")
            }
        } else if (requestCode == 7102) {
            val uri = data?.data
            if (resultCode == RESULT_OK && uri != null) {
                ScreenViews.showScanPosition(this, "Uploading diagram...")
                // The upload is named after the uri's last path segment, or diagram when the uri
                // has no path segment.
                worker.execute(PositionScanUploader(UiTask(this, uri, 9), this, token, uri.lastPathSegment ?: "diagram"))
            } else {
                ScreenViews.showScanPosition(this, "No image was chosen.")
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val back = backAction
        if (back != null) back.invoke() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The engine is marked closed before its process is destroyed, then dropped. shutdownNow
        // interrupts running worker tasks and discards queued ones before super.onDestroy runs.
        val current = engine
        if (current != null) {
            current.closed = true
            current.process?.destroy()
        }
        engine = null
        speechPlayer.tts?.shutdown()
        worker.shutdownNow()
        super.onDestroy()
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel: at density 2.75, dp(18) is 18 × 2.75
     * + 0.5 = 50 px.
     */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    fun contentRoot(): View = root

    /** Clears the page for a new screen and returns its generation; late replies of older screens are dropped. */
    fun beginScreen(tab: NavTab, title: String, subtitle: String, showHeader: Boolean, showTabs: Boolean, fullScreen: Boolean): Int {
        // Incremented first, so the number returned at the end identifies this screen alone.
        screenGeneration++
        hideKeyboard()
        contentLayout.removeAllViews()
        // This assignment goes through the setter, so it also empties and hides the footer slot.
        screenFooter = null
        // Per-screen handlers and views are reset, so nothing from the previous screen carries
        // over into this one.
        backAction = null
        actionButton = null
        messageView = null
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.visibility = if (subtitle.isBlank()) View.GONE else View.VISIBLE
        header.visibility = if (showHeader) View.VISIBLE else View.GONE
        navBar.visibility = if (showTabs) View.VISIBLE else View.GONE
        // Full-screen pages lose the side and top padding but keep the 20 dp bottom padding.
        contentLayout.setPadding(if (fullScreen) 0 else dp(14), if (fullScreen) 0 else dp(6), if (fullScreen) 0 else dp(14), dp(20))
        backdrop.setHomeMode(tab == NavTab.HOME)
        // Colours the item whose tag equals tab in the accent colour and dims the others.
        for (i in 0 until navBar.childCount) {
            val item = navBar.getChildAt(i) as TextView
            item.setTextColor(if (item.tag == tab) Palette.accent else Palette.textDim)
        }
        scrollView.scrollTo(0, 0)
        // Posted instead of run now, so DeferredTask runs on the main thread after the caller's
        // current work has finished.
        mainHandler.post(DeferredTask(2, this))
        return screenGeneration
    }

    fun isCurrentGeneration(generation: Int): Boolean = generation == screenGeneration

    /**
     * Changes the header without clearing the page or raising the generation; a blank subtitle is
     * hidden.
     */
    fun updateHeader(title: String, subtitle: String) {
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.visibility = if (subtitle.isBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Appends below the existing content and makes the new line messageView, so earlier messages
     * stay visible.
     */
    private fun addMessage(text: String, color: Int): TextView {
        val view = TextView(this)
        view.text = text
        view.setTextColor(color)
        view.textSize = 14f
        view.setPadding(0, dp(8), 0, dp(8))
        contentLayout.addView(view, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        messageView = view
        return view
    }

    /**
     * Adds an ellipsis: showLoading("Loading games") shows Loading games... in the muted colour.
     */
    fun showLoading(text: String) {
        addMessage("$text...", Palette.textMuted)
    }

    fun showInfo(text: String) {
        addMessage(text, Palette.gold)
    }

    fun showError(text: String) {
        addMessage(text, Palette.magenta)
    }

    fun addSectionLabel(text: String) {
        ScreenViews.addSectionLabel(this, text, 18)
    }

    fun hideKeyboard() {
        // Returns without doing anything when no view has focus, since there is then no window
        // token to hide the keyboard from.
        val focus = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
    }

    /**
     * Created on the first call and cached in tokenStore for later calls.
     */
    fun getTokenStore(): SecureTokenStore {
        val store = tokenStore ?: SecureTokenStore(this)
        tokenStore = store
        return store
    }

    fun sharedPrefs(): SharedPreferences {
        // Obtained once from ActivityNavTask(this, 5) and cast. A result that is not a
        // SharedPreferences throws ClassCastException.
        val p = prefs ?: ActivityNavTask(this, 5).invoke() as SharedPreferences
        prefs = p
        return p
    }

    /** Appends one JSON line to the debug log, dropping the older half when it passes 1024 KB. */
    fun logEvent(tag: String, message: String) {
        // Returns at once in non-debuggable builds, so those builds never write the log file.
        if (!debugLogsEnabled) return
        val entry = DebugLogEntry(tag, message, System.currentTimeMillis())
        val line = JSONObject().put("category", entry.category).put("message", entry.message).put("timeMillis", entry.timeMillis)
        synchronized(logLock) {
            val file = File(filesDir, "andromeda-debug-log.jsonl")
            // The limit is 1,048,576 bytes and is checked before appending, so the file can go
            // over it by one line. Trimming drops the first half of the lines: a file of 3001
            // lines loses 1500 and keeps the newest 1501.
            if (file.length() > 1024 * 1024) {
                val lines = file.readLines()
                file.writeText(lines.drop(lines.size / 2).joinToString("\n", postfix = "\n"))
            }
            file.appendText(line.toString() + "\n")
        }
    }

    fun clearDebugLog() {
        // Takes logLock, so a delete cannot fall between a trim and an append.
        synchronized(logLock) { File(filesDir, "andromeda-debug-log.jsonl").delete() }
    }

    /**
     * Queues an ApiRequestTask on worker with the method, path, optional body, token and both
     * callbacks; the calling thread does not wait for it.
     */
    fun sendRequest(method: String, path: String, body: JSONObject?, token: String?, onSuccess: (JSONObject) -> Any?, onError: (String, String?) -> Any?) {
        worker.execute(ApiRequestTask(path, this, method, body, onError, token, onSuccess))
    }

    fun postJson(path: String, body: JSONObject, token: String?, onSuccess: (JSONObject) -> Any?, onError: (String, String?) -> Any?) {
        sendRequest("POST", path, body, token, onSuccess, onError)
    }

    fun getJson(path: String, onSuccess: (JSONObject) -> Any?, onError: (String) -> Any?, token: String?) {
        sendRequest("GET", path, null, token, onSuccess) { message, _ -> onError(message) }
    }

    /** Hands a failure to its callback on the main thread. */
    fun postStatus(callback: (String, String?) -> Any?, text: String, code: String?) {
        // Runs the callback on the main thread through mainHandler, so the callback may touch
        // views even when postStatus is called from a worker thread.
        mainHandler.post { callback(text, code) }
    }

    fun createBackground(fill: Int, stroke: Int, radius: Float): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(fill)
        drawable.setStroke(dp(1), stroke)
        drawable.cornerRadius = radius
        return drawable
    }

    fun withAlpha(color: Int, alpha: Int): Int = ScreenViews.withAlpha(color, alpha)

    fun createTextInput(hint: String): EditText {
        val input = EditText(this)
        input.hint = hint
        input.setSingleLine(true)
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setTextColor(Palette.textPrimary)
        input.setHintTextColor(Palette.textDim)
        input.setPadding(dp(12), 0, dp(12), 0)
        input.background = createBackground(Palette.surface, Palette.border, dp(10).toFloat())
        return input
    }

    /**
     * A null action leaves the button without a click listener. Setting isAllCaps to false keeps
     * the label's original case.
     */
    private fun createButton(text: String, action: Function0<Any?>?, fill: Int, stroke: Int, textColor: Int): Button {
        val button = Button(this)
        button.text = text
        button.isAllCaps = false
        button.setTextColor(textColor)
        button.typeface = Typeface.DEFAULT_BOLD
        button.background = createBackground(fill, stroke, dp(10).toFloat())
        if (action != null) button.setOnClickListener(ActionClickListener(action, 1))
        return button
    }

    fun createPrimaryButton(text: String, action: Function0<Any?>): Button =
        createButton(text, action, Palette.accent, Palette.accent, Palette.backgroundBlack)

    fun createSecondaryButton(text: String, action: Function0<Any?>?): Button =
        createButton(text, action, Palette.surface, Palette.border, Palette.textPrimary)

    fun createAccentButton(text: String, action: Function0<Any?>): Button =
        createButton(text, action, Palette.gold, Palette.gold, Palette.backgroundBlack)

    // The screens that the Kotlin callbacks open; each is the ScreenViews screen of the same meaning.
    fun showSettings(token: String) = ScreenViews.showSettings(this, token)
    fun saveAccountSettings(token: String, changes: JSONObject) = ScreenViews.saveAccountSettings(this, token, changes)
    fun loadSettingsFromJson(json: JSONObject) = ScreenViews.loadSettingsFromJson(this, json)
    fun addBackHeader(label: String, action: Function0<Any?>) = ScreenViews.addBackHeader(this, label, action)
    fun showGameSearch(query: String, page: Int) = ScreenViews.showGameSearch(this, query, page)
    fun showSignIn(message: String, username: String, twoFactor: Boolean) = ScreenViews.showSignIn(this, message, username, twoFactor)
    fun pairDesktop(token: String, code: String) = ScreenViews.pairDesktop(this, token, code)
    fun showImportGame(token: String) = ScreenViews.showImportGame(this, token)
    fun showImportedGamesDefault(token: String) = ScreenViews.showImportedGamesDefault(this, token, "", 4)
    fun showCollections(token: String) = ScreenViews.showCollections(this, token)
    fun showCollectionDetail(name: String, url: String, token: String) = ScreenViews.showCollectionDefault(24, this, name, url, token, null)
    fun addGameEntry(game: JSONObject, back: Function0<Any?>, token: String?) = ScreenViews.addGameCard(this, game, back, token)
    fun showStatus(text: String) = showInfo(text)
    fun showCastDesktop(message: String) = ScreenViews.showCastDesktop(this, message)
    fun forgetCastDesktop() = ScreenViews.clearCastSession(this)
    fun showCastHome(token: String) = ScreenViews.showCastDesktop(this, "")
    fun showCoachEmail(token: String, message: String, email: String) = ScreenViews.showCoachEmail(this, token, message, email)
    fun renderCastSession(session: JSONObject, token: String, onExit: Function0<Any?>) = ScreenViews.renderCastSession(this, session, token, onExit)
    fun settingsRow(icon: Int?, title: String, subtitle: String?, value: String?, iconColor: Int, titleColor: Int, selected: Boolean, trailing: View?, onClick: Function0<Any?>?): LinearLayout =
        ScreenViews.createSettingsRow(this, icon, title, subtitle, value, iconColor, titleColor, selected, trailing, onClick)

    companion object {
        @JvmStatic
        fun formatUncaughtException(thread: Thread, throwable: Throwable): String {
            val trace = StringWriter()
            throwable.printStackTrace(PrintWriter(trace))
            return "Uncaught exception on thread ${thread.name}: $trace"
        }

        /** Adds a plain message line under what the page already shows. */
        @JvmStatic
        fun showErrorMessage(activity: MainActivity, text: String) {
            // Uses the muted colour, like showLoading and unlike showError. The companion can call
            // the private addMessage because it is nested in the class.
            activity.addMessage(text, Palette.textMuted)
        }

        /** Shows the server's note above the results. */
        @JvmStatic
        fun showNotice(activity: MainActivity, text: String) {
            activity.addMessage(text, Palette.accent)
        }

        @JvmStatic
        fun stripQuery(path: String): String = path.substringBefore('?')

        @JvmStatic
        fun describeResponse(path: String, body: String): String = when {
            // A blank body yields nothing. The bodies of login and register paths, and of any path
            // containing token (query included), are redacted. Other bodies are cut to 300
            // characters. Every non-empty result starts with a space.
            body.isBlank() -> ""
            path.contains("/mobile/login/") || path.contains("/mobile/register/") || path.contains("token") -> " body=<redacted>"
            else -> " body=" + body.take(300)
        }

        /** Reads the server's {code, message}; a body that says nothing names the HTTP status. */
        @JvmStatic
        fun parseErrorResponse(body: String, status: Int): ApiFailure {
            // A body that is not JSON, including an empty body, throws here and leaves json null.
            val json = try {
                JSONObject(body)
            } catch (e: Exception) {
                null
            }
            // optString gives an empty string for a missing key, so takeIf turns both missing and
            // blank values into null.
            val code = json?.optString("code")?.takeIf { it.isNotBlank() }
            // The message prefers the message field, then detail. Example: status 502 with an HTML
            // body gives a null code and the message Request failed (HTTP 502).
            val message = json?.optString("message")?.takeIf { it.isNotBlank() }
                ?: json?.optString("detail")?.takeIf { it.isNotBlank() }
                ?: "Request failed (HTTP $status)."
            return ApiFailure(code, message)
        }
    }
}
