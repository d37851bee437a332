/*
 * A zero-argument action whose mode picks a navigation step. Most modes delegate to a ScreenViews
 * screen: sign-in, create account, update check, analysis board, scan, home, annotated books or
 * cast desktop. Mode 9 instead builds the board editor inline. It begins the screen, then adds in
 * order a header with back, load-FEN and share-FEN buttons, a column holding the black-piece tray,
 * the board, the white-piece tray and a live FEN label, and finally a footer. The editor's back
 * step is another MenuAction with mode 20, which returns home.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.util.ArrayList;

import actions.BoardEditorAction;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class MenuAction implements Function0 {
    /**
     * Selects the branch in invoke. Modes that are not listed go to the cast desktop screen with
     * an empty status line.
     */
    public final int mode;

    public final MainActivity activity;

    public MenuAction(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                ScreenViews.showMenu(mainActivity, "Account created. Check your email to verify it.");
                return Unit.INSTANCE;
            case 3:
            case 22:
                ScreenViews.checkForUpdate(mainActivity);
                return Unit.INSTANCE;
            case 4:
                // Opens sign-in with both text fields empty and the flag off. Create-account below
                // likewise starts with three empty strings.
                ScreenViews.showSignIn(mainActivity, "", "", false);
                return Unit.INSTANCE;
            case 5:
                ScreenViews.showCreateAccount(mainActivity, "", "", "");
                return Unit.INSTANCE;
            case 7:
                // The analysis board's back step is mode 23, which leads home, labelled "Back to
                // menu".
                ScreenViews.showAnalysisBoard(new MenuAction(mainActivity, 23), mainActivity, "", "Back to menu");
                return Unit.INSTANCE;
            case 8:
                ScreenViews.showScanPosition(mainActivity, "");
                return Unit.INSTANCE;
            case 9: {
                MenuAction backAction = new MenuAction(mainActivity, 20);
                // The screen is begun before any view is added to the content layout. The
                // activity's backAction is set to the same mode-20 instance the header arrow uses.
                mainActivity.beginScreen(NavTab.GAMES, "Board editor", "", false, false, true);
                mainActivity.backAction = backAction;
                BoardView board = new BoardView(mainActivity);
                board.setTheme(mainActivity.boardTheme);
                board.setPieceSet(mainActivity.pieceSet);
                board.setMode(BoardMode.EDIT);
                board.mode = BoardMode.EDIT;
                // The editor always starts from the standard initial position in FEN.
                board.setFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
                board.setClickable(true);
                // The board is armed with no piece chosen. The first piece of the black tray is
                // passed to the tray action only after the layout is built.
                board.editorPieceArmed = true;
                board.editorPiece = null;
                board.setOnDragListener(new BoardDropListener(board));
                ViewGroup content = mainActivity.getContentLayout();
                LinearLayout header = new LinearLayout(mainActivity);
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setPadding(mainActivity.dp(8), 0, mainActivity.dp(8), 0);
                int surface = Palette.surface;
                header.setBackgroundColor(surface);
                TextView backButton = new TextView(mainActivity);
                backButton.setText("\u2039");
                backButton.setContentDescription("Back to menu");
                // Gravity 17 is Gravity.CENTER, which centres the glyph in its 44dp square cell.
                backButton.setGravity(17);
                backButton.setTextSize(34.0F);
                backButton.setIncludeFontPadding(false);
                int textColor = Palette.textPrimary;
                backButton.setTextColor(textColor);
                backButton.setClickable(true);
                backButton.setFocusable(true);
                backButton.setOnClickListener(new ActionClickListener(backAction, 4));
                // The button is 44dp wide and -1 (MATCH_PARENT) tall, so it fills the header's
                // height.
                header.addView(backButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
                TextView title = new TextView(mainActivity);
                title.setText("Board editor");
                title.setTextColor(textColor);
                title.setTextSize(18.0F);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setIncludeFontPadding(false);
                title.setGravity(16);
                // Zero width with weight 1 lets the title take whatever header width the three
                // 44dp buttons leave.
                header.addView(title, new LinearLayout.LayoutParams(0, -1, 1.0F));
                TextView actionButton = new TextView(mainActivity);
                actionButton.setText("FEN");
                actionButton.setContentDescription("Load FEN");
                actionButton.setGravity(17);
                actionButton.setTextSize(21.0F);
                actionButton.setIncludeFontPadding(false);
                int mutedColor = Palette.textMuted;
                actionButton.setTextColor(mutedColor);
                actionButton.setClickable(true);
                actionButton.setFocusable(true);
                // Both header buttons use EditorFenClickListener on the same board. Mode 0 is the
                // "Load FEN" button and mode 1 is the "Share FEN" button.
                actionButton.setOnClickListener(new EditorFenClickListener(mainActivity, board, 0));
                header.addView(actionButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
                TextView shareButton = new TextView(mainActivity);
                shareButton.setText("\u21ea");
                shareButton.setContentDescription("Share FEN");
                shareButton.setGravity(17);
                shareButton.setTextSize(24.0F);
                shareButton.setIncludeFontPadding(false);
                shareButton.setTextColor(mutedColor);
                shareButton.setClickable(true);
                shareButton.setFocusable(true);
                shareButton.setOnClickListener(new EditorFenClickListener(mainActivity, board, 1));
                header.addView(shareButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
                // The header spans the full width at 56dp tall and is added before the board
                // column, so it sits at the top.
                content.addView(header, new LinearLayout.LayoutParams(-1, mainActivity.dp(56)));
                // Board width follows the screen, kept between 280dp and 520dp; each tray is one square high.
                int boardSize = mainActivity.getResources().getDisplayMetrics().widthPixels;
                int maxSize = mainActivity.dp(520);
                if (boardSize > maxSize) {
                    boardSize = maxSize;
                }
                int minSize = mainActivity.dp(280);
                if (boardSize < minSize) {
                    boardSize = minSize;
                }
                // Example: on a 1080-pixel-wide screen where dp(n) returns 3n, the cap is 1560 and
                // the floor 840, so boardSize stays 1080 and each tray is 1080 / 8 = 135 px.
                // Integer division drops any remainder.
                int traySize = boardSize / 8;
                // The list is handed to the tray action while still empty. It is filled as the
                // trays are built, top tray first.
                ArrayList<ViewGroup> trays = new ArrayList<>();
                BoardEditorAction trayAction = new BoardEditorAction(2, trays);
                LinearLayout column = new LinearLayout(mainActivity);
                column.setOrientation(LinearLayout.VERTICAL);
                column.setGravity(Gravity.CENTER_HORIZONTAL);
                // Lowercase letters are the black pieces in FEN notation and uppercase letters the
                // white ones, so black's tray sits above the board and white's below it.
                ViewGroup topTray = ScreenViews.createPieceTray(mainActivity, new char[]{'k', 'q', 'r', 'b', 'n', 'p'}, board, trayAction);
                trays.add(topTray);
                LinearLayout bottomTray = ScreenViews.createPieceTray(mainActivity, new char[]{'K', 'Q', 'R', 'B', 'N', 'P'}, board, trayAction);
                // Only the bottom tray gets the remove-pieces tool, and it shares trayAction with
                // both trays.
                ScreenViews.addTrayTool(mainActivity, bottomTray, "\u2715", "Remove pieces", new EditModeClickAction(board, trayAction, 1));
                trays.add(bottomTray);
                column.addView(topTray, new LinearLayout.LayoutParams(boardSize, traySize));
                column.addView(board, new LinearLayout.LayoutParams(boardSize, boardSize));
                column.addView(bottomTray, new LinearLayout.LayoutParams(boardSize, traySize));
                // The editor's FEN, kept current as pieces are placed, moved and removed.
                TextView fenView = new TextView(mainActivity);
                fenView.setText(board.currentFen());
                fenView.setTextColor(Palette.textMuted);
                fenView.setTextSize(12.0F);
                fenView.setPadding(mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8), 0);
                // The label is captured by this callback and overwritten with each FEN the board
                // reports.
                board.setOnFenChanged(fen -> {
                    fenView.setText((String) fen);
                    return Unit.INSTANCE;
                });
                column.addView(fenView, new LinearLayout.LayoutParams(boardSize, WRAP_CONTENT));
                // The column is the full width of the content and as tall as its children. The
                // board and trays inside keep the fixed boardSize width.
                mainActivity.getContentLayout().addView(column, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                View firstPiece = topTray.getChildAt(0);
                // Runs only after the trays are in the layout, passing the first view of the black
                // tray to the shared tray action.
                trayAction.invoke(firstPiece);
                LinearLayout footer = new LinearLayout(mainActivity);
                // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL.
                footer.setOrientation(0);
                footer.setGravity(16);
                footer.setPadding(mainActivity.dp(8), mainActivity.dp(4), mainActivity.dp(8), mainActivity.dp(4));
                footer.setBackground(mainActivity.createBackground(surface, surface, 0.0F));
                TextView menuButton = ScreenViews.createFooterButton(mainActivity, "\u2630", "Menu",
                        new CollectionActions(mainActivity, board, "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", "Back to menu", backAction));
                // Each of the four footer buttons is 0 wide with weight 1 and has 1dp side
                // margins, so they split the footer width equally at 52dp tall.
                LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                menuParams.rightMargin = menuParams.leftMargin = mainActivity.dp(1);
                footer.addView(menuButton, menuParams);
                TextView flipButton = ScreenViews.createFooterButton(mainActivity, "\u21c5", "Flip board", new BoardEditorAction(3, board));
                LinearLayout.LayoutParams flipParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                flipParams.rightMargin = flipParams.leftMargin = mainActivity.dp(1);
                footer.addView(flipButton, flipParams);
                TextView analysisButton = ScreenViews.createFooterButton(mainActivity, "\u25b6", "Analysis",
                        new RemoteActionCallback(mainActivity, board, "Back to menu", backAction));
                LinearLayout.LayoutParams analysisParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                analysisParams.rightMargin = analysisParams.leftMargin = mainActivity.dp(1);
                footer.addView(analysisButton, analysisParams);
                TextView setupButton = ScreenViews.createFooterButton(mainActivity, "\u2699", "Setup", new CastSessionCallback(mainActivity, board, 3));
                LinearLayout.LayoutParams setupParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                setupParams.rightMargin = setupParams.leftMargin = mainActivity.dp(1);
                footer.addView(setupButton, setupParams);
                // The footer is handed to the activity instead of being added to the content
                // layout, unlike the header and the column.
                mainActivity.setScreenFooter$app_release(footer);
                return Unit.INSTANCE;
            }
            case 1:
            case 2:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 27:
                // All of these modes return home. Mode 20 is the board editor's back step and mode
                // 23 is the analysis board's.
                ScreenViews.showHome(mainActivity);
                return Unit.INSTANCE;
            case 24:
            case 25:
            case 26:
                ScreenViews.showAnnotatedBooks(mainActivity);
                return Unit.INSTANCE;
            case 6:
            case 28:
            default:
                // Mode 6 comes from the cast row in AccountActions. It opens the cast desktop with
                // an empty status line, as do modes 28 and any unlisted mode.
                ScreenViews.showCastDesktop(mainActivity, "");
                return Unit.INSTANCE;
        }
    }
}
