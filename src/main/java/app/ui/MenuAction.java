package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.util.ArrayList;

import actions.IndexedAction;
import layout.TextFactory;

public final class MenuAction implements B0.a_2 {
    public final int mode;

    public final MainActivity activity;

    public MenuAction(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                ScreenViews.showMenu(mainActivity, "Account created. Check your email to verify it.");
                return v0.d_2.c;
            case 3:
            case 22:
                ScreenViews.checkForUpdate(mainActivity);
                return v0.d_2.c;
            case 4:
                ScreenViews.showSignIn(mainActivity, "", "", false);
                return v0.d_2.c;
            case 5:
                ScreenViews.showCreateAccount(mainActivity, "", "", "");
                return v0.d_2.c;
            case 7:
                ScreenViews.showAnalysisBoard(new MenuAction(mainActivity, 23), mainActivity, "", "Back to menu");
                return v0.d_2.c;
            case 8:
                ScreenViews.showPositionScan(mainActivity);
                return v0.d_2.c;
            case 9: {
                MenuAction backAction = new MenuAction(mainActivity, 20);
                mainActivity.beginScreen(ScreenTab.GAMES, "Board editor", "", false, false, true);
                mainActivity.backAction = backAction;
                BoardView board = new BoardView(mainActivity);
                board.setTheme(mainActivity.boardTheme);
                board.setPieceSet(mainActivity.pieceSet);
                board.setFen("");
                board.mode = BoardMode.EDIT;
                board.squares = BoardView.toSquares(board.position = board.game.position());
                board.setClickable(true);
                board.dragEnabled = true;
                board.selectedSquare = null;
                board.setOnDragListener(new BoardDragListener(board));
                ViewGroup content = mainActivity.contentView();
                LinearLayout header = TextFactory.linearLayout(mainActivity, 0, 16);
                header.setPadding(mainActivity.dp(8), 0, mainActivity.dp(8), 0);
                int surface = Palette.surface;
                header.setBackgroundColor(surface);
                TextView backButton = new TextView(mainActivity);
                backButton.setText("");
                backButton.setContentDescription("Back to menu");
                backButton.setGravity(17);
                backButton.setTextSize(34.0F);
                backButton.setIncludeFontPadding(false);
                int textColor = Palette.text;
                backButton.setTextColor(textColor);
                backButton.setClickable(true);
                backButton.setFocusable(true);
                backButton.setOnClickListener(new ActionClickListener(backAction, 4));
                header.addView(backButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
                TextView title = new TextView(mainActivity);
                title.setText("Board editor");
                title.setTextColor(textColor);
                title.setTextSize(18.0F);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setIncludeFontPadding(false);
                title.setGravity(16);
                header.addView(title, new LinearLayout.LayoutParams(0, -1, 1.0F));
                TextView actionButton = new TextView(mainActivity);
                actionButton.setText("");
                actionButton.setContentDescription("");
                actionButton.setGravity(17);
                actionButton.setTextSize(21.0F);
                actionButton.setIncludeFontPadding(false);
                int mutedColor = Palette.textMuted;
                actionButton.setTextColor(mutedColor);
                actionButton.setClickable(true);
                actionButton.setFocusable(true);
                actionButton.setOnClickListener(new EditorButtonListener(mainActivity, board, 0));
                header.addView(actionButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
                TextView shareButton = new TextView(mainActivity);
                shareButton.setText("");
                shareButton.setContentDescription("Share FEN");
                shareButton.setGravity(17);
                shareButton.setTextSize(24.0F);
                shareButton.setIncludeFontPadding(false);
                shareButton.setTextColor(mutedColor);
                shareButton.setClickable(true);
                shareButton.setFocusable(true);
                shareButton.setOnClickListener(new EditorButtonListener(mainActivity, board, 1));
                header.addView(shareButton, new LinearLayout.LayoutParams(mainActivity.dp(44), -1));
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
                int traySize = boardSize / 8;
                ArrayList<ViewGroup> trays = new ArrayList<>();
                IndexedAction trayAction = new IndexedAction(2, trays);
                ViewGroup column = TextFactory.linearLayout(mainActivity, 1, 1);
                ViewGroup topTray = ScreenViews.createPieceTray(mainActivity, new char[]{}, board, trayAction);
                trays.add(topTray);
                LinearLayout bottomTray = ScreenViews.createPieceTray(mainActivity, new char[]{}, board, trayAction);
                trays.add(bottomTray);
                column.addView(topTray, new LinearLayout.LayoutParams(boardSize, traySize));
                column.addView(board, new LinearLayout.LayoutParams(boardSize, boardSize));
                column.addView(bottomTray, new LinearLayout.LayoutParams(boardSize, traySize));
                mainActivity.contentView().addView(column, new LinearLayout.LayoutParams(-1, -2));
                View firstPiece = topTray.getChildAt(0);
                trayAction.c(firstPiece);
                LinearLayout footer = new LinearLayout(mainActivity);
                footer.setOrientation(0);
                footer.setGravity(16);
                footer.setPadding(mainActivity.dp(8), mainActivity.dp(4), mainActivity.dp(8), mainActivity.dp(4));
                footer.setBackground(mainActivity.createBackground(surface, surface, 0.0F));
                TextView menuButton = ScreenViews.createFooterButton(mainActivity, "", "Menu",
                        new EditorMenuAction(mainActivity, board, "", "Back to menu", backAction));
                LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                menuParams.rightMargin = menuParams.leftMargin = mainActivity.dp(1);
                footer.addView(menuButton, menuParams);
                TextView flipButton = ScreenViews.createFooterButton(mainActivity, "", "Flip board", new IndexedAction(3, board));
                LinearLayout.LayoutParams flipParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                flipParams.rightMargin = flipParams.leftMargin = mainActivity.dp(1);
                footer.addView(flipButton, flipParams);
                TextView analysisButton = ScreenViews.createFooterButton(mainActivity, "", "Analysis",
                        new AnalysisAction(mainActivity, board, "Back to menu", backAction));
                LinearLayout.LayoutParams analysisParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                analysisParams.rightMargin = analysisParams.leftMargin = mainActivity.dp(1);
                footer.addView(analysisButton, analysisParams);
                TextView setupButton = ScreenViews.createFooterButton(mainActivity, "", "Setup", new BoardAction(mainActivity, board, 3));
                LinearLayout.LayoutParams setupParams = new LinearLayout.LayoutParams(0, mainActivity.dp(52), 1.0F);
                setupParams.rightMargin = setupParams.leftMargin = mainActivity.dp(1);
                footer.addView(setupButton, setupParams);
                mainActivity.setScreenFooter$app_release(footer);
                return v0.d_2.c;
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
                ScreenViews.showHome(mainActivity);
                return v0.d_2.c;
            case 24:
            case 25:
            case 26:
                ScreenViews.openSection(mainActivity);
                return v0.d_2.c;
            case 6:
            case 28:
            default:
                ScreenViews.showCastDesktop(mainActivity, "");
                return v0.d_2.c;
        }
    }
}
