/*
 * Builds and refreshes the game / analysis screen inside the activity's content layout. buildUi
 * must run first: it creates the board, gauge, engine panel, tab row and footer, then calls
 * updatePosition. updatePosition redraws the board from game.current, plays the move's sound and
 * speech, refreshes the open tab and restarts or clears the engine search. Each build stores the
 * generation returned by activity.beginScreen and hands it to the engine and explorer callbacks.
 * The Moves tab is rebuilt only when movesKey changes, and the Explorer tab reuses explorerCache
 * by FEN before asking the server.
 */
package app.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.andromeda1957.chessnative.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The game / analysis screen: header, board with its evaluation gauge, player labels, the engine's
 * lines, the Game / Explorer / Moves tabs and, in the activity's footer, the move navigation row.
 * [gameData] is null for a free analysis board. [backLabel] is kept in [screenSubtitle], which
 * ActionTask hands on as the back label of the analysis board it opens.
 */
class GameScreen(
    @JvmField val activity: MainActivity,
    @JvmField val game: GameTree,
    @JvmField val gameData: JSONObject?,
    @JvmField val white: String,
    @JvmField val black: String,
    @JvmField val title: String,
    @JvmField val subtitle: String,
    backLabel: String,
    @JvmField val listener: Function0<Any?>,
) {
    /**
     * Shown after the "‹" on the header's back chip built in buildHeader.
     */
    @JvmField val screenSubtitle: String = backLabel

    /**
     * Both are created in buildUi. updatePosition, updatePlayerLabels and setEvalBarVisible touch
     * them, so calling those first throws UninitializedPropertyAccessException.
     */
    lateinit var board: BoardView
    lateinit var evalBar: EvalBarView

    /**
     * The two popup slots. buildUi dismisses both. showMenuFor reads the menu's content back from
     * settingsPopup, and spanMovement checks whether secondaryPopup is showing.
     */
    @JvmField var settingsPopup: PopupWindow? = null
    @JvmField var secondaryPopup: PopupWindow? = null

    /** This screen's own engine toggle (the chip); the global switch is activity.engineEnabled. */
    @JvmField var engineEnabled: Boolean = activity.engineEnabled

    /** The latest principal variations, best first. */
    @JvmField var engineLines: List<EvalLine> = emptyList()
    /**
     * The number of PV rows updatePvPanel last added. It is reset to 0 on every redraw and stays 0
     * while a message, the analysing hint or nothing is shown.
     */
    @JvmField var visiblePvCount: Int = 0

    /**
     * Starts on Moves. attachTab and refreshTab switch on it, and populateMoves returns at once
     * unless it is MOVES.
     */
    @JvmField var currentTab: MainTab = MainTab.MOVES
    /**
     * buildUi replaces this and explorerContent with fresh layouts on every build, so views kept
     * from an earlier build are no longer on screen.
     */
    @JvmField var tabContent: LinearLayout = LinearLayout(activity)
    /**
     * Explorer replies keyed by the FEN string they were requested for. loadExplorer checks it
     * first, so revisiting a position shows its data without a new request.
     */
    @JvmField val explorerCache: MutableMap<String, JSONObject> = HashMap()
    @JvmField var explorerContent: LinearLayout = LinearLayout(activity)

    /** The activity generation of this screen's current build; engine and explorer replies carry it. */
    private var generation = 0
    private lateinit var engineChip: TextView
    private lateinit var menuButton: TextView
    private lateinit var topPlayer: TextView
    private lateinit var bottomPlayer: TextView
    private lateinit var pvPanel: LinearLayout
    private lateinit var tabRow: LinearLayout
    private lateinit var gameBox: LinearLayout
    private lateinit var movesBox: LinearLayout

    /** What the move list was last built from; the engine's frequent refreshes skip an unchanged list. */
    private var movesKey: String? = null

    /** Span clicks, except the release that ends a long press which opened the variation menu. */
    private val spanMovement = object : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            // Returning true consumes the release, so LinkMovementMethod does not fire the
            // LinkSpan under the finger and the move is not selected as well.
            if (event.action == MotionEvent.ACTION_UP && secondaryPopup?.isShowing == true) return true
            return super.onTouchEvent(widget, buffer, event)
        }
    }

    private fun dp(value: Int): Int = activity.dp(value)

    // ---- building ----

    fun buildUi() {
        // Closed first so that no popup from the previous build stays over the new content.
        settingsPopup?.dismiss()
        secondaryPopup?.dismiss()
        // A rebuild (back from an explorer game) keeps the orientation; BoardView's default,
        // flipped = true, has White at the bottom.
        val keepFlipped = if (::board.isInitialized) board.flipped else true
        generation = activity.beginScreen(NavTab.GAMES, title, subtitle, false, false, true)
        // backAction and the header's back chip both get a UiTask of kind 0, so both go through
        // the same task.
        activity.backAction = UiTask(activity, this, 0)
        val root = activity.contentLayout
        root.setPadding(dp(8), dp(8), dp(8), dp(20))
        root.addView(buildHeader(), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        topPlayer = playerLabel()
        root.addView(topPlayer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        val metrics = activity.resources.displayMetrics
        val barWidth = dp(10)
        // This is the width left after the root's 8dp side paddings (16dp), the 10dp gauge and its
        // 4dp margin, capped at 520dp. For example, if dp(n) gives n pixels, a 400-pixel-wide
        // screen gives 400 − 16 − 10 − 4 = 370, and an 800-pixel screen stops at 520.
        val boardSize = minOf(metrics.widthPixels - dp(16) - barWidth - dp(4), dp(520))
        board = BoardView(activity)
        board.flipped = keepFlipped
        board.setTheme(activity.boardTheme)
        board.setPieceSet(activity.pieceSet)
        board.setOnMove(BoardEventHandler(this, 0))
        // The page scrolls; a drag that starts on the board belongs to the board.
        board.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) view.parent?.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the event to BoardView's own handling. Only the scrolling
            // parent's interception is blocked.
            false
        }
        evalBar = EvalBarView(activity)
        val boardRow = LinearLayout(activity)
        boardRow.orientation = LinearLayout.HORIZONTAL
        boardRow.gravity = Gravity.CENTER_HORIZONTAL
        // The gauge is exactly as tall as the board, so the two line up side by side.
        val barParams = LinearLayout.LayoutParams(barWidth, boardSize)
        barParams.rightMargin = dp(4)
        boardRow.addView(evalBar, barParams)
        boardRow.addView(board, LinearLayout.LayoutParams(boardSize, boardSize))
        root.addView(boardRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // The gauge needs three things at once: this screen's chip toggle, the global engine
        // switch and the gauge setting. updatePosition repeats this check after every move.
        setEvalBarVisible(engineEnabled && activity.engineEnabled && activity.engineEvalBar)

        bottomPlayer = playerLabel()
        root.addView(bottomPlayer, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        pvPanel = LinearLayout(activity)
        pvPanel.orientation = LinearLayout.VERTICAL
        pvPanel.setPadding(dp(10), dp(8), dp(10), dp(8))
        pvPanel.background = activity.createBackground(Palette.panel, Palette.border, dp(10).toFloat())
        val pvParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        pvParams.topMargin = dp(6)
        root.addView(pvPanel, pvParams)

        tabRow = LinearLayout(activity)
        tabRow.orientation = LinearLayout.HORIZONTAL
        // One equal-width tab per MainTab constant, in declaration order. Each is labelled by
        // capitalising the constant's name, and the tag lets attachTab tell which item belongs to
        // currentTab.
        for (tab in MainTab.values()) {
            val item = TextView(activity)
            item.text = tab.name.lowercase().replaceFirstChar { it.uppercase() }
            item.tag = tab
            item.gravity = Gravity.CENTER
            item.textSize = 14f
            item.typeface = Typeface.DEFAULT_BOLD
            item.setOnClickListener(ClickHandler(this, tab, 2))
            tabRow.addView(item, LinearLayout.LayoutParams(0, dp(40), 1f))
        }
        val tabParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        tabParams.topMargin = dp(10)
        root.addView(tabRow, tabParams)

        tabContent = LinearLayout(activity)
        tabContent.orientation = LinearLayout.VERTICAL
        tabContent.setPadding(0, dp(6), 0, 0)
        root.addView(tabContent, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // Three fresh tab boxes per build. Only the box matching currentTab is placed in
        // tabContent by attachTab.
        gameBox = column()
        explorerContent = column()
        movesBox = column()

        activity.screenFooter = buildNavRow()
        // SoundPool loads asynchronously, so the first move already finds its sample ready.
        for (name in arrayOf("move", "capture", "check")) activity.speechPlayer.loadSound(name)

        // attachTab must come before updatePosition, because updatePosition's refreshTab fills the
        // box that attachTab has just put in tabContent. The null move and position make the first
        // draw skip animation, sound and speech.
        attachTab()
        updatePosition(null, null)
    }

    private fun buildHeader(): LinearLayout {
        val header = LinearLayout(activity)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(0, 0, 0, dp(6))
        val back = chip("‹ $screenSubtitle")
        back.setOnClickListener(ActionClickListener(UiTask(activity, this, 0), 0))
        header.addView(back, LinearLayout.LayoutParams(WRAP_CONTENT, dp(36)))

        val titles = LinearLayout(activity)
        titles.orientation = LinearLayout.VERTICAL
        titles.setPadding(dp(10), 0, dp(6), 0)
        val titleView = TextView(activity)
        titleView.text = title
        titleView.setTextColor(Palette.textPrimary)
        titleView.textSize = 16f
        titleView.typeface = Typeface.DEFAULT_BOLD
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titles.addView(titleView)
        if (subtitle.isNotBlank()) {
            val subtitleView = TextView(activity)
            subtitleView.text = subtitle
            subtitleView.setTextColor(Palette.textMuted)
            subtitleView.textSize = 12f
            subtitleView.maxLines = 1
            subtitleView.ellipsize = TextUtils.TruncateAt.END
            titles.addView(subtitleView)
        }
        header.addView(titles, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))

        engineChip = chip("SF")
        engineChip.setOnClickListener(ViewClickHandler(BoardEventHandler(this, 8), 1))
        header.addView(engineChip, LinearLayout.LayoutParams(WRAP_CONTENT, dp(36)))
        menuButton = chip("Menu")
        menuButton.setOnClickListener(ClickHandler(this, menuButton, 0))
        val menuParams = LinearLayout.LayoutParams(WRAP_CONTENT, dp(36))
        menuParams.leftMargin = dp(6)
        header.addView(menuButton, menuParams)
        return header
    }

    /** First / back / forward / last; a long press on back or forward jumps to the start or the end. */
    private fun buildNavRow(): LinearLayout {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.setBackgroundColor(Palette.surfaceDark)
        row.setPadding(dp(8), dp(6), dp(8), dp(6))
        val first = chip("⏮")
        // The first and last buttons have no long press of their own. A click on first runs the
        // handler that back's long press uses (kind 1), and last reuses forward's (kind 0).
        first.setOnClickListener { LongPressListener(this, 1).onLongClick(it) }
        val back = chip("◀")
        back.setOnClickListener(ViewClickHandler(BoardEventHandler(this, 9), 0))
        back.setOnLongClickListener(LongPressListener(this, 1))
        val forward = chip("▶")
        forward.setOnClickListener(ViewClickHandler(BoardEventHandler(this, 6), 2))
        forward.setOnLongClickListener(LongPressListener(this, 0))
        val last = chip("⏭")
        last.setOnClickListener { LongPressListener(this, 0).onLongClick(it) }
        // withIndex gives every button except the first a 6dp left margin, so the four
        // equal-weight buttons have gaps only between them.
        for ((index, button) in listOf(first, back, forward, last).withIndex()) {
            button.textSize = 18f
            val params = LinearLayout.LayoutParams(0, dp(44), 1f)
            if (index > 0) params.leftMargin = dp(6)
            row.addView(button, params)
        }
        return row
    }

    private fun chip(text: String): TextView {
        val view = TextView(activity)
        view.text = text
        view.gravity = Gravity.CENTER
        view.setTextColor(Palette.textPrimary)
        view.textSize = 13f
        view.typeface = Typeface.DEFAULT_BOLD
        view.setPadding(dp(10), 0, dp(10), 0)
        view.background = activity.createBackground(Palette.panelAlt, Palette.border, dp(10).toFloat())
        return view
    }

    private fun playerLabel(): TextView {
        val view = TextView(activity)
        view.textSize = 14f
        view.typeface = Typeface.DEFAULT_BOLD
        view.maxLines = 1
        view.ellipsize = TextUtils.TruncateAt.END
        view.setPadding(dp(4), dp(6), dp(4), dp(6))
        return view
    }

    private fun column(): LinearLayout {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        return layout
    }

    private fun text(value: CharSequence, color: Int, size: Float): TextView = ScreenViews.text(activity, value, color, size, false)

    private fun sectionLabel(container: LinearLayout, value: String) {
        val label = text(value.uppercase(), Palette.accent, 11f)
        label.typeface = Typeface.DEFAULT_BOLD
        label.setPadding(dp(2), dp(12), dp(2), dp(6))
        container.addView(label)
    }

    // ---- position ----

    /**
     * Shows game.current. With the move and the position it was played from, the move is also
     * animated, sounded and (when speech is on) spoken.
     */
    fun updatePosition(move: Move?, before: ChessPosition?) {
        val node = game.current
        val position = node.position
        // Any unfinished slide and pending promotion are cleared before the new position is set,
        // so leftovers from an earlier move are not drawn over it.
        board.animator?.cancel()
        board.animation = null
        board.pendingPromotion = null
        board.position = position
        board.clearSelection()
        board.setLastMove(node.sideInfo)
        // Animation, sound and speech need both arguments. buildUi passes nulls, so a build only
        // shows the position.
        if (move != null && before != null) {
            animateMove(move, before)
            playMoveSound(move, before, position)
            if (activity.speechEnabled) activity.speechPlayer.speak(spokenMove(move, before, position))
        }
        updatePlayerLabels()
        // If the node has no stored evaluation for either side, the gauge keeps whatever fraction
        // it showed before.
        if (node.whiteEval != null || node.blackEval != null) {
            evalBar.setFraction(node.whiteEval, node.blackEval, position.whiteToMove)
        }
        setEvalBarVisible(engineEnabled && activity.engineEnabled && activity.engineEvalBar)
        refreshTab()
        // With the engine on, startAnalysis clears the old lines itself. With it off, they are
        // emptied here and updatePvPanel(null) hides the panel.
        if (engineEnabled && activity.engineEnabled) {
            startAnalysis()
        } else {
            engineLines = emptyList()
            updatePvPanel(null)
            updateEngineChip()
        }
    }

    private fun animateMove(move: Move, before: ChessPosition) {
        val piece = before.squares[move.from]
        // ' ' marks an empty square. With nothing on the from-square there is no piece to slide,
        // so the board just shows the new position.
        if (piece == ' ') return
        val view = board
        view.animation = MoveAnimation(piece, move.from, move.to)
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 160L
        animator.addUpdateListener(AnimatedInvalidator(view))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only the animator still stored on the board clears the shared state. An older
                // animator that ends late, including one cancelled in updatePosition (cancel also
                // triggers onAnimationEnd), cannot wipe a newer move's animation.
                if (view.animator === animator) {
                    view.animation = null
                    view.animator = null
                }
                view.invalidate()
            }
        })
        view.animator = animator
        animator.start()
    }

    private fun isCapture(move: Move, before: ChessPosition): Boolean {
        val piece = before.squares[move.from]
        // A pawn that changes file onto an empty square captures en passant.
        return before.squares[move.to] != ' ' || (piece.uppercaseChar() == 'P' && move.from % 8 != move.to % 8)
    }

    private fun playMoveSound(move: Move, before: ChessPosition, after: ChessPosition) {
        val player = activity.speechPlayer
        // Check outranks capture, so a capture that gives check plays "check". after.whiteToMove
        // is the side now to move, which is the side that may be in check.
        val name = when {
            after.isInCheck(after.whiteToMove) -> "check"
            isCapture(move, before) -> "capture"
            else -> "move"
        }
        // If loadSound returns no id, the move simply plays no sound.
        val id = player.loadSound(name) ?: return
        // soundVolume is clamped to 0..100 and scaled to 0..1 for both channels. A setting of 75
        // plays at 0.75, and 0 or less skips play altogether.
        val volume = activity.soundVolume.coerceIn(0, 100) / 100f
        if (volume > 0f) player.soundPool.play(id, volume, volume, 1, 0, 1f)
    }

    /**
     * Looks up the upper-cased piece letter. as? String yields null for a letter the map lacks or
     * maps to a non-string.
     */
    private fun pieceName(piece: Char): String? = (PieceNames.pieceNames as Map<*, *>)[piece.uppercaseChar()] as? String

    /** "Knight takes E5, check", "E4", "D takes E5", "Castles kingside". */
    private fun spokenMove(move: Move, before: ChessPosition, after: ChessPosition): String {
        val piece = before.squares[move.from].uppercaseChar()
        val text = StringBuilder()
        // A king moving two files is castling. Landing on file index 6 is read as kingside, and
        // any other target as queenside.
        if (piece == 'K' && Math.abs(move.from % 8 - move.to % 8) == 2) {
            text.append(if (move.to % 8 == 6) "Castles kingside" else "Castles queenside")
        } else {
            val capture = isCapture(move, before)
            val name = pieceName(piece)
            // A piece with a name is spoken by that name. When pieceName returns null, a capture
            // is prefixed with the first letter of the from-square's name, as in "D takes E5",
            // while a quiet move gets no prefix, as in "E4".
            if (name != null) {
                text.append(name).append(' ')
            } else if (capture) {
                text.append(ScreenViews.squareName(move.from)[0].uppercaseChar()).append(' ')
            }
            if (capture) text.append("takes ")
            text.append(PieceNames.capitalizeSquare(ScreenViews.squareName(move.to)))
            val promotion = move.promotion
            // A promotion piece without a name is spoken as "Queen".
            if (promotion != null) text.append(", promotes to ").append(pieceName(promotion) ?: "Queen")
        }
        if (after.isInCheck(after.whiteToMove)) {
            // Check with no legal reply is checkmate. Without check, no suffix is added, even if
            // there are no legal moves.
            text.append(if (after.legalMoves().isEmpty()) ", checkmate" else ", check")
        }
        return text.toString()
    }

    /** White sits at the bottom while board.flipped is true (BoardView's default). */
    fun updatePlayerLabels() {
        val whiteToMove = game.current.position.whiteToMove
        val whiteBottom = board.flipped
        // The ● marker and accent colour go to the side to move, whichever row that side sits in.
        styleLabel(if (whiteBottom) topPlayer else bottomPlayer, black, !whiteToMove)
        styleLabel(if (whiteBottom) bottomPlayer else topPlayer, white, whiteToMove)
    }

    private fun styleLabel(view: TextView, name: String, toMove: Boolean) {
        view.text = if (toMove) "● $name" else name
        view.setTextColor(if (toMove) Palette.accent else Palette.textMuted)
    }

    // ---- engine ----

    fun setEvalBarVisible(visible: Boolean) {
        evalBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun startAnalysis() {
        // If either switch is off, only the chip is refreshed and no search starts. Clearing the
        // lines in that case is left to updatePosition's else branch.
        if (!engineEnabled || !activity.engineEnabled) {
            updateEngineChip()
            return
        }
        // The engine is created on first use and stored on the activity, so later calls reuse the
        // same instance.
        val engine = activity.engine ?: StockfishEngine(activity).also { activity.engine = it }
        // The old position's lines go at once; the engine drops results of older searches itself.
        engineLines = emptyList()
        updatePvPanel(null)
        updateEngineChip()
        // Both EngineCallbacks (kinds 0 and 1) carry this build's generation. Depth and line count
        // are read from the activity at each call, so slider changes apply to the next search.
        engine.analyze(
            game.current.position.toFen(),
            activity.engineDepth,
            activity.engineLines,
            EngineCallback(this, generation, 0),
            EngineCallback(this, generation, 1),
        )
    }

    /** A message replaces the lines; null shows the lines (or hides the panel while the engine is off). */
    fun updatePvPanel(message: String?) {
        pvPanel.removeAllViews()
        visiblePvCount = 0
        if (message != null) {
            pvPanel.visibility = View.VISIBLE
            pvPanel.addView(text(message, Palette.gold, 13f))
            return
        }
        if (!engineEnabled || !activity.engineEnabled) {
            pvPanel.visibility = View.GONE
            return
        }
        pvPanel.visibility = View.VISIBLE
        val lines = engineLines
        if (lines.isEmpty()) {
            pvPanel.addView(text("Stockfish is analysing…", Palette.textMuted, 13f))
            return
        }
        // The heading takes the depth from lines[0], relying on the best-first order of
        // engineLines.
        val heading = text("STOCKFISH · DEPTH " + lines[0].depth, Palette.accent, 11f)
        heading.typeface = Typeface.DEFAULT_BOLD
        heading.setPadding(0, 0, 0, dp(4))
        pvPanel.addView(heading)
        // Shows at most activity.engineLines rows, but always at least one, even if that setting
        // is 0. For example, a setting of 3 with 5 lines received shows 3 rows, and 2 lines
        // received show 2.
        for (line in lines.take(maxOf(1, activity.engineLines))) {
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.HORIZONTAL
            val score = text(line.whiteScore, Palette.textPrimary, 13f)
            score.typeface = Typeface.DEFAULT_BOLD
            row.addView(score, LinearLayout.LayoutParams(dp(56), WRAP_CONTENT))
            val pv = text(line.pvSan, Palette.textMuted, 13f)
            pv.maxLines = 1
            pv.ellipsize = TextUtils.TruncateAt.END
            row.addView(pv, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
            pvPanel.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dp(24)))
            visiblePvCount++
        }
    }

    fun updateEngineChip() {
        val on = engineEnabled && activity.engineEnabled
        val best = engineLines.firstOrNull()
        // The checks run in order. The global switch off shows "SF off"; otherwise this screen's
        // toggle off shows "SF"; otherwise no line yet shows "SF…"; otherwise the best line's
        // whiteScore is appended.
        engineChip.text = when {
            !activity.engineEnabled -> "SF off"
            !on -> "SF"
            best == null -> "SF…"
            else -> "SF " + best.whiteScore
        }
        engineChip.setTextColor(if (on) Palette.accent else Palette.textDim)
        engineChip.background = activity.createBackground(
            if (on) Palette.accentFaint else Palette.panelAlt,
            if (on) Palette.accent else Palette.border,
            dp(10).toFloat(),
        )
    }

    /** Sends changed settings to the account; signed out, they stay local. */
    fun saveSettings(changes: JSONObject) {
        val token = activity.getTokenStore().getToken()
        // A missing or blank token returns before any request, so changes made while signed out
        // stay in the activity only.
        if (token == null || token.isBlank()) return
        activity.postJson("/api/v1/account/mobile/settings/", changes, token, BoardEventHandler(this, 5), BoardEventHandler(this, 5))
    }

    // ---- popups ----

    /** The game menu (BoardEventHandler kind 7 builds its rows), plus the in-game settings row. */
    fun showMenuFor(anchor: TextView) {
        BoardEventHandler(this, 7).invoke(anchor)
        // The settings row is added only after kind 7 has stored the menu. If settingsPopup is
        // null or its content is not a LinearLayout, the menu is shown without that row.
        val content = settingsPopup?.contentView as? LinearLayout ?: return
        addSettingRow(content, "Settings", "Engine · board") { showSettings(anchor) }
    }

    /** In-game settings: engine and gauge switches, depth and lines, board theme. */
    fun showSettings(anchor: TextView) {
        // Closes the menu this was opened from, or an earlier settings panel, so only one popup
        // occupies settingsPopup.
        settingsPopup?.dismiss()
        val panel = column()
        panel.setPadding(dp(10), dp(10), dp(10), dp(10))
        panel.background = activity.createBackground(Palette.panel, Palette.borderBright, dp(12).toFloat())
        val heading = text("SETTINGS", Palette.accent, 11f)
        heading.typeface = Typeface.DEFAULT_BOLD
        heading.includeFontPadding = false
        heading.setPadding(dp(8), dp(8), dp(8), dp(5))
        panel.addView(heading)

        val engineSwitch = Switch(activity)
        engineSwitch.isChecked = activity.engineEnabled
        // styleSwitch paints the starting state here. The listeners receive the switch itself, so
        // each switch can be restyled when it changes.
        styleSwitch(engineSwitch, engineSwitch.isChecked)
        engineSwitch.setOnCheckedChangeListener(CheckedChangeListener(BoardEventHandler(this, 1), engineSwitch, 2))
        addSwitchRow(panel, "Stockfish analysis", engineSwitch)
        val gaugeSwitch = Switch(activity)
        gaugeSwitch.isChecked = activity.engineEvalBar
        styleSwitch(gaugeSwitch, gaugeSwitch.isChecked)
        gaugeSwitch.setOnCheckedChangeListener(CheckedChangeListener(BoardEventHandler(this, 2), gaugeSwitch, 2))
        addSwitchRow(panel, "Evaluation gauge", gaugeSwitch)
        addSeekRow(panel, "Search depth", ScreenViews.depthChoices, activity.engineDepth, ValueFormatter(3), BoardEventHandler(this, 3))
        addSeekRow(panel, "Analysis lines", ScreenViews.lineChoices, activity.engineLines, ValueFormatter(4), BoardEventHandler(this, 4))
        addSettingRow(panel, "Board theme", boardThemeLabel(activity.boardTheme), UiTask(this, anchor))

        // A focusable popup that also closes on outside touches. Its transparent background lets
        // the panel's rounded border show.
        val popup = PopupWindow(panel, dp(304), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = true
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.elevation = dp(10).toFloat()
        showPopup(popup, anchor)
        // Stored so that the next showSettings, a rebuild, or a row click through
        // DismissClickListener can close it.
        settingsPopup = popup
    }

    private fun showPopup(popup: PopupWindow, anchor: View) {
        // An anchor not attached to a window has no token, so the popup is centred on the
        // activity's content root instead.
        if (anchor.windowToken == null) {
            popup.showAtLocation(activity.contentRoot(), Gravity.CENTER, 0, 0)
            return
        }
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // An anchor in the lower half of the screen pins the popup 8dp from the left and 62dp from
        // the bottom. Otherwise the popup drops below the anchor, shifted 260dp left. For example,
        // on a 2000-pixel-tall screen an anchor at y = 1200 takes the bottom placement.
        if (location[1] > activity.resources.displayMetrics.heightPixels / 2) {
            popup.showAtLocation(anchor.rootView, Gravity.BOTTOM or Gravity.START, dp(8), dp(62))
        } else {
            popup.showAsDropDown(anchor, -dp(260), 0)
        }
    }

    private fun addSwitchRow(panel: LinearLayout, label: String, toggle: Switch) {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(8), 0, dp(4), 0)
        row.addView(text(label, Palette.textPrimary, 15f), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        row.addView(toggle, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        panel.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dp(46)))
    }

    private fun addSeekRow(panel: LinearLayout, label: String, values: IntArray, current: Int, formatter: ValueFormatter, onCommit: BoardEventHandler) {
        // An IntRef lets SeekBarValueListener keep the chosen value between callbacks. It starts
        // at the current setting, even when the slider snaps to a different choice.
        val selected = Ref.IntRef()
        selected.element = current
        val header = LinearLayout(activity)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(dp(8), dp(6), dp(8), 0)
        header.addView(text(label, Palette.textPrimary, 15f), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        val valueLabel = text(formatter.invoke(current) as String, Palette.accent, 14f)
        valueLabel.typeface = Typeface.DEFAULT_BOLD
        header.addView(valueLabel, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        panel.addView(header, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val slider = SeekBar(activity)
        // The progress is an index into values, not the value itself. With 5 choices the slider
        // runs from 0 to 4.
        slider.max = values.size - 1
        // The nearest choice at or above the current value; past the end, the last one.
        val index = values.indexOfFirst { it >= current }
        // For example, with choices 10, 15, 20 and a current value of 17, the slider starts at
        // index 2 (20). A current value of 25 matches nothing, so it also starts at the last
        // index.
        slider.progress = if (index < 0) values.size - 1 else index
        slider.progressTintList = ColorStateList.valueOf(Palette.accent)
        slider.thumbTintList = ColorStateList.valueOf(Palette.accent)
        slider.progressBackgroundTintList = ColorStateList.valueOf(Color.rgb(58, 70, 80))
        slider.setOnSeekBarChangeListener(SeekBarValueListener(selected, values, valueLabel, formatter, onCommit))
        panel.addView(slider, LinearLayout.LayoutParams(MATCH_PARENT, dp(36)))
    }

    /** A title with an optional value on the right; a click closes settingsPopup, then runs the action. */
    fun addSettingRow(container: LinearLayout, title: String, value: String, action: Function0<Any?>) {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(8), 0, dp(8), 0)
        row.addView(text(title, Palette.textPrimary, 15f), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        // A blank value adds no right-hand label, so the title alone fills the row.
        if (value.isNotBlank()) row.addView(text(value, Palette.accent, 13f), LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        row.isClickable = true
        row.setOnClickListener(DismissClickListener(this, action, 0))
        container.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dp(44)))
    }

    /** A one-line row; a click closes secondaryPopup, then runs the action. */
    fun addClickableRow(container: LinearLayout, title: String, action: Function0<Any?>) {
        val row = text(title, Palette.textPrimary, 15f)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(8), 0, dp(8), 0)
        row.isClickable = true
        row.setOnClickListener(DismissClickListener(this, action, 1))
        container.addView(row, LinearLayout.LayoutParams(MATCH_PARENT, dp(44)))
    }

    // ---- tabs ----

    /** Restyles the tab row and shows currentTab's content. */
    fun updateTabs() {
        // The tab is attached before it is refreshed, because refreshTab fills whichever box
        // attachTab has just put in tabContent.
        attachTab()
        refreshTab()
    }

    private fun attachTab() {
        // Each item's tag, set in buildUi, identifies its tab. Only the selected item keeps a
        // background, and the others have theirs removed.
        for (i in 0 until tabRow.childCount) {
            val item = tabRow.getChildAt(i) as TextView
            val selected = item.tag == currentTab
            item.setTextColor(if (selected) Palette.accent else Palette.textMuted)
            item.background = if (selected) activity.createBackground(Palette.accentFaint, Palette.accent, dp(10).toFloat()) else null
        }
        tabContent.removeAllViews()
        val box = when (currentTab) {
            MainTab.GAME -> gameBox
            MainTab.EXPLORER -> explorerContent
            MainTab.MOVES -> movesBox
        }
        (box.parent as? ViewGroup)?.removeView(box)
        tabContent.addView(box, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    private fun refreshTab() {
        when (currentTab) {
            MainTab.GAME -> fillGameTab()
            MainTab.EXPLORER -> loadExplorer()
            MainTab.MOVES -> {
                // Clearing movesKey forces populateMoves to rebuild on every tab switch and every
                // updatePosition, even when the key would match.
                movesKey = null
                populateMoves()
            }
        }
    }

    private fun fillGameTab() {
        gameBox.removeAllViews()
        val data = gameData
        if (data != null) {
            sectionLabel(gameBox, "Game")
            addInfoRow("White", withElo(white, field(data, "white_elo")))
            addInfoRow("Black", withElo(black, field(data, "black_elo")))
            addInfoRow("Result", field(data, "result"))
            addInfoRow("Date", field(data, "date"))
            addInfoRow("Event", field(data, "event"))
            addInfoRow("Site", field(data, "site"))
            // Blank parts are dropped before joining. An ECO of "C42" with an opening name gives
            // "C42 <name>", and only one present gives just that part.
            addInfoRow("Opening", listOf(field(data, "eco"), field(data, "opening")).filter { it.isNotBlank() }.joinToString(" "))
        } else {
            sectionLabel(gameBox, "Analysis board")
        }
        val node = game.current
        val position = node.position
        sectionLabel(gameBox, "Position")
        addInfoRow("To move", "Move " + position.fullmoveNumber + ", " + (if (position.whiteToMove) "White" else "Black"))
        val fen = text(position.toFen(), Palette.textMuted, 12f)
        fen.typeface = Typeface.MONOSPACE
        fen.setTextIsSelectable(true)
        fen.setPadding(dp(2), dp(4), dp(2), dp(4))
        gameBox.addView(fen)
        if (node.variations.isNotEmpty()) {
            // A root node's notes are the game's introduction. Any other node's notes are headed
            // with its move label and SAN.
            sectionLabel(gameBox, if (node.isRoot) "Introduction" else "Note on " + node.moveLabel() + " " + node.san)
            for (note in node.variations) addNote(gameBox, note)
        }
    }

    private fun field(data: JSONObject, key: String): String {
        // isNull is true for both a missing key and JSON null, so both become "". addInfoRow then
        // skips the row.
        if (data.isNull(key)) return ""
        return data.optString(key).trim()
    }

    /**
     * An Elo of "0" counts as unknown. For example, ("White", "2100") gives "White (2100)", and
     * ("White", "0") gives "White".
     */
    private fun withElo(name: String, elo: String): String = if (elo.isBlank() || elo == "0") name else "$name ($elo)"

    private fun addInfoRow(label: String, value: String) {
        // Blank values add no row, so missing game fields simply disappear from the tab.
        if (value.isBlank()) return
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.setPadding(dp(2), dp(3), dp(2), dp(3))
        row.addView(text(label, Palette.textDim, 13f), LinearLayout.LayoutParams(dp(84), WRAP_CONTENT))
        row.addView(text(value, Palette.textPrimary, 14f), LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        gameBox.addView(row)
    }

    private fun addNote(container: LinearLayout, note: String) {
        val view = text(note, Palette.textPrimary, 14f)
        view.setPadding(dp(10), dp(8), dp(10), dp(8))
        view.background = activity.createBackground(Palette.panelAlt, Palette.border, dp(8).toFloat())
        val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        params.topMargin = dp(4)
        params.bottomMargin = dp(4)
        container.addView(view, params)
    }

    // ---- moves ----

    /**
     * The move list: the main line two moves a row (click selects, long press offers promote /
     * delete), each note under its move, and the variations as text with a LinkSpan per move.
     */
    fun populateMoves() {
        if (currentTab != MainTab.MOVES) return
        // The key joins the current node's identity hash, game.revision and game.selectedPath. A
        // change in any of them rebuilds the list, and the same three values leave it untouched.
        val key = "" + System.identityHashCode(game.current) + "/" + game.revision + "/" + game.selectedPath
        if (key == movesKey) return
        movesKey = key
        movesBox.removeAllViews()
        val root = game.root
        for (note in root.variations) addNote(movesBox, note)
        // Root notes are shown even when there are no moves, followed by the hint.
        if (root.children.isEmpty()) {
            val hint = text("No moves yet. Play a move on the board.", Palette.textMuted, 13f)
            hint.setPadding(dp(2), dp(8), dp(2), dp(8))
            movesBox.addView(hint)
            return
        }
        var node = root
        var row: LinearLayout? = null
        // Walks the main line through children[0]. A row opens on each White move, and Black's
        // reply joins it. For example, 1.e4 e5 2.Nf3 gives the rows "1. e4 e5" and "2. Nf3"
        // followed by a blank cell.
        while (node.children.isNotEmpty()) {
            val main = node.children[0]
            // The position before main has White to move, so main is White's move.
            val whiteMoved = node.position.whiteToMove
            var current = row
            // A new row opens for every White move, and for a Black move whose row was closed by
            // notes or sidelines.
            if (current == null || whiteMoved) {
                current = moveRow(main, whiteMoved)
                movesBox.addView(current, LinearLayout.LayoutParams(MATCH_PARENT, dp(36)))
            }
            current.addView(moveCell(main), LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
            // Only a White move leaves the row open for Black's reply.
            row = if (whiteMoved) current else null
            val alternatives = node.children.subList(1, node.children.size)
            // Notes or alternatives break the row. An open White row is padded with a blank cell,
            // the notes and each sideline are inserted below it, and Black's reply then starts a
            // new row with "…".
            if (main.variations.isNotEmpty() || alternatives.isNotEmpty()) {
                if (whiteMoved) current.addView(placeholder(""), LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
                row = null
                for (note in main.variations) addNote(movesBox, note)
                for (alternative in alternatives) addVariation(alternative)
            }
            node = main
        }
        // A line that ends on White's move leaves its row open, so the row gets a blank Black
        // cell.
        row?.addView(placeholder(""), LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
    }

    private fun moveRow(first: MoveNode, whiteMoved: Boolean): LinearLayout {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        // (ply + 1) / 2 gives the move number. Ply 1 and ply 2 both show "1.", and ply 3 shows
        // "2.".
        val number = text("" + (first.ply + 1) / 2 + ".", Palette.textDim, 13f)
        number.gravity = Gravity.CENTER_VERTICAL
        row.addView(number, LinearLayout.LayoutParams(dp(40), MATCH_PARENT))
        // A row opened by a Black move puts "…" in White's cell.
        if (!whiteMoved) row.addView(placeholder("…"), LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
        return row
    }

    private fun placeholder(value: String): TextView {
        val view = text(value, Palette.textDim, 14f)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setPadding(dp(8), 0, dp(8), 0)
        return view
    }

    private fun moveCell(node: MoveNode): TextView {
        val cell = placeholder(node.san)
        // Compared by identity, so only the node that is game.current is highlighted, never an
        // equal move elsewhere in the tree.
        val isCurrent = node === game.current
        cell.setTextColor(if (isCurrent) Palette.accent else Palette.textPrimary)
        if (isCurrent) {
            cell.typeface = Typeface.DEFAULT_BOLD
            cell.background = activity.createBackground(Palette.accentFaint, Palette.accentFaint, dp(6).toFloat())
        }
        cell.setOnClickListener(ClickHandler(this, node, 1))
        cell.setOnLongClickListener(VariationLongClickListener(this, cell, node))
        return cell
    }

    private fun addVariation(first: MoveNode) {
        val builder = SpannableStringBuilder()
        appendLine(builder, first)
        val view = text(builder, Palette.textDim, 14f)
        view.setPadding(dp(24), dp(4), dp(8), dp(4))
        // A transparent highlight hides the tap flash on spans. spanMovement both dispatches
        // LinkSpan clicks and swallows the release that follows a long press.
        view.highlightColor = Color.TRANSPARENT
        view.movementMethod = spanMovement
        view.setOnLongClickListener(VariationLongClickListener(this, view, first))
        movesBox.addView(view, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    /** One line in PGN order: each move, its notes in braces, and its alternatives in parentheses. */
    private fun appendLine(builder: SpannableStringBuilder, first: MoveNode) {
        appendMove(builder, first, true)
        var node = first
        // True when notes were just printed, so the next move repeats its number even on Black's
        // turn, as in "1. e4 {note} 1... e5".
        var needNumber = appendNotes(builder, first)
        while (node.children.isNotEmpty()) {
            val main = node.children[0]
            appendMove(builder, main, needNumber)
            needNumber = appendNotes(builder, main)
            // Each alternative recurses, nesting one level of parentheses per sideline depth, as
            // in "1. e4 e5 ( 1... c5 ) 2. Nf3". After a sideline, the next main-line move is
            // numbered again.
            for (alternative in node.children.subList(1, node.children.size)) {
                builder.append("( ")
                appendLine(builder, alternative)
                builder.append(") ")
                needNumber = true
            }
            node = main
        }
    }

    private fun appendNotes(builder: SpannableStringBuilder, node: MoveNode): Boolean {
        for (note in node.variations) builder.append("{").append(note).append("} ")
        return node.variations.isNotEmpty()
    }

    private fun appendMove(builder: SpannableStringBuilder, node: MoveNode, forceNumber: Boolean) {
        // A node without a parent counts as a White move, so it is numbered.
        val whiteMoved = node.parent?.position?.whiteToMove ?: true
        if (whiteMoved || forceNumber) builder.append(node.moveLabel()).append(' ')
        val start = builder.length
        builder.append(node.san)
        // The span covers only the SAN, not the move number or the trailing space. LinkSpan also
        // receives whether this node is game.current.
        builder.setSpan(LinkSpan(this, node, node === game.current), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(' ')
    }

    // ---- explorer ----

    private fun loadExplorer() {
        val fen = game.current.position.toFen()
        val cached = explorerCache[fen]
        // A cache hit renders at once and sends no request.
        if (cached != null) {
            populateExplorer(cached)
            return
        }
        explorerContent.removeAllViews()
        val loading = text("Loading explorer…", Palette.textMuted, 13f)
        loading.setPadding(dp(2), dp(8), dp(2), dp(8))
        explorerContent.addView(loading)
        // The FEN is URL-encoded because it contains spaces and slashes. URLEncoder turns the
        // spaces into "+" and the slashes into "%2F".
        val path = "/api/v1/explorer/?fen=" + URLEncoder.encode(fen, "UTF-8")
        // Both handlers (kinds 0 and 1) carry generation and the FEN, so a reply can be matched to
        // the build and position it was asked for. The token may be null when signed out.
        activity.getJson(
            path,
            ExplorerResponseHandler(activity, generation, this, fen, 0),
            ExplorerResponseHandler(activity, generation, this, fen, 1),
            activity.getTokenStore().getToken(),
        )
    }

    /** Move rows (san, games, a White / draw / Black bar) that play their move, then sample games. */
    fun populateExplorer(json: JSONObject) {
        explorerContent.removeAllViews()
        // optInt gives 0 for a missing total, which shows the no-games text. A total of 1 gets the
        // singular "game".
        val total = json.optInt("total")
        val summary = text(
            if (total == 0) "No games in the database reach this position."
            else "$total game" + (if (total == 1) "" else "s") + " · " + percentages(json.optInt("white"), json.optInt("draws"), json.optInt("black")),
            Palette.textMuted,
            13f,
        )
        summary.setPadding(dp(2), dp(6), dp(2), dp(6))
        explorerContent.addView(summary)
        val moves = json.optJSONArray("moves")
        if (moves != null && moves.length() > 0) {
            sectionLabel(explorerContent, "Moves")
            for (i in 0 until moves.length()) {
                val item = moves.optJSONObject(i) ?: continue
                explorerContent.addView(explorerMoveRow(item), LinearLayout.LayoutParams(MATCH_PARENT, dp(40)))
            }
        }
        val games = json.optJSONArray("games")
        if (games != null && games.length() > 0) {
            sectionLabel(explorerContent, "Games")
            for (i in 0 until games.length()) {
                val item = games.optJSONObject(i) ?: continue
                // A game without urls.api_detail gets an empty URL, and its row is not made
                // clickable further down.
                val url = item.optJSONObject("urls")?.optString("api_detail") ?: ""
                val row = column()
                row.setPadding(dp(10), dp(8), dp(10), dp(8))
                row.background = activity.createBackground(Palette.panelAlt, Palette.border, dp(8).toFloat())
                // Display names are preferred, then raw names, then the literals "White" and
                // "Black".
                val players = item.optString("display_white", item.optString("white", "White")) + " – " +
                    item.optString("display_black", item.optString("black", "Black"))
                val name = text(players, Palette.textPrimary, 14f)
                name.typeface = Typeface.DEFAULT_BOLD
                row.addView(name)
                val details = listOf(field(item, "result"), field(item, "date"), field(item, "event")).filter { it.isNotBlank() }
                if (details.isNotEmpty()) row.addView(text(details.joinToString(" · "), Palette.textMuted, 12f))
                if (url.isNotBlank()) row.setOnClickListener(ClickAction2(activity, url, this, 1))
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                params.bottomMargin = dp(6)
                explorerContent.addView(row, params)
            }
        }
    }

    private fun percentages(whiteWins: Int, draws: Int, blackWins: Int): String {
        // A sum of 0 returns "" to avoid division by zero.
        val sum = whiteWins + draws + blackWins
        if (sum == 0) return ""
        // Integer division truncates. For example, 5/3/2 gives 50%, 30% and 20%, while 1/1/1 gives
        // 33% each, summing to 99.
        return "White " + whiteWins * 100 / sum + "% · Draw " + draws * 100 / sum + "% · Black " + blackWins * 100 / sum + "%"
    }

    private fun explorerMoveRow(item: JSONObject): LinearLayout {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(4), 0, dp(4), 0)
        val san = text(item.optString("san", item.optString("uci")), Palette.accent, 15f)
        san.typeface = Typeface.DEFAULT_BOLD
        row.addView(san, LinearLayout.LayoutParams(dp(64), WRAP_CONTENT))
        val whiteWins = item.optInt("white")
        val draws = item.optInt("draws")
        val blackWins = item.optInt("black")
        // When "games" is missing, the count falls back to the sum of the three results.
        val count = item.optInt("games", whiteWins + draws + blackWins)
        val games = text(count.toString(), Palette.textMuted, 13f)
        games.gravity = Gravity.END
        games.setPadding(0, 0, dp(8), 0)
        row.addView(games, LinearLayout.LayoutParams(dp(56), WRAP_CONTENT))
        val bar = LinearLayout(activity)
        bar.orientation = LinearLayout.HORIZONTAL
        val sum = whiteWins + draws + blackWins
        for ((value, colors) in listOf(
            whiteWins to intArrayOf(Color.rgb(235, 235, 235), Color.rgb(30, 30, 30)),
            draws to intArrayOf(Color.rgb(128, 138, 148), Color.WHITE),
            blackWins to intArrayOf(Color.rgb(34, 38, 44), Color.WHITE),
        )) {
            // Results with no games get no segment. Each remaining segment is weighted by its raw
            // count, so the widths match the shares.
            if (value <= 0) continue
            val share = value * 100 / sum
            // Only segments of 15% or more are labelled. For example, 90/5/5 of 100 shows only
            // "90%", and 60/25/15 labels all three.
            val part = text(if (share >= 15) "$share%" else "", colors[1], 10f)
            part.gravity = Gravity.CENTER
            part.setBackgroundColor(colors[0])
            bar.addView(part, LinearLayout.LayoutParams(0, MATCH_PARENT, value.toFloat()))
        }
        row.addView(bar, LinearLayout.LayoutParams(0, dp(18), 1f))
        row.setOnClickListener(ClickHandler(item, this))
        return row
    }

    companion object {
        /** On: accent thumb on a faint accent track; off: dim thumb on a dark track. */
        @JvmStatic
        fun styleSwitch(view: Switch, checked: Boolean) {
            view.thumbTintList = ColorStateList.valueOf(if (checked) Palette.accent else Palette.textDim)
            view.trackTintList = ColorStateList.valueOf(if (checked) Palette.accentFaint else Color.rgb(58, 70, 80))
        }
    }
}
