/*
 * Drives the app's game screen through AppDriver under Robolectric, opening either a stored
 * annotated game or an analysis board, then checks the board's FEN and the rendered screen text
 * after taps, long presses and engine output. The helpers find views by type in
 * AppDriver.shownViews() and read the position from the first BoardView, so each test must launch
 * the app and reach a board before using them. Square numbers passed to tapSquare count from a1 as
 * 0, as the FEN checks show: 11 then 27 plays d2-d4.
 */
package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ui.BoardView;
import app.ui.EvalBarView;
import app.ui.ScreenViews;
import kotlin.Unit;

/** The game screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h820dp")
public class GameScreenTest {
    /**
     * Tapped by its full title, so it must match the list entry exactly, en dash included.
     */
    private static final String LEGAL = "Kermur de Legal \u2013 Saint Brie";
    private AppDriver app;

    /**
     * Reaches the game through the Annotated and book lists; every later step assumes this game is
     * open at its start position.
     */
    private void openLegalsGame() throws Exception {
        app = AppDriver.launch();
        app.tap("Annotated");
        app.tap("Romantic Miniatures");
        app.tap(LEGAL);
    }

    private static <T extends View> T shown(Class<T> type) throws Exception {
        // Takes the first match in shownViews order, and orElseThrow fails with
        // NoSuchElementException when no view of the type is on screen, so a missing board fails
        // the test right at the helper call.
        return type.cast(AppDriver.shownViews().stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    private static String fen() throws Exception {
        return shown(BoardView.class).currentFen();
    }

    private void tapSquare(int square) throws Exception {
        app.tapSquare(shown(BoardView.class), square);
    }

    private static boolean shows(String text) throws Exception {
        return AppDriver.screen().contains(text);
    }

    private void waitForEngine() throws Exception {
        // Polls up to 300 times at 50 ms each, about 15 seconds, settling the UI between sleeps so
        // that engine output reaches the screen; the loop only looks for STOCKFISH, and the assert
        // then also demands the depth label.
        for (int i = 0; i < 300 && !shows("STOCKFISH"); i++) {
            Thread.sleep(50);
            app.settle();
        }
        assertTrue(AppDriver.screen(), shows("STOCKFISH \u00b7 DEPTH"));
    }

    @Test
    public void aGameOpensWithItsIntroAndEachNoteOnItsMove() throws Exception {
        openLegalsGame();
        assertTrue(shows("A famous trap from the Cafe de la Regence"));
        String screen = AppDriver.screen();
        // The index must be positive: the note is found after its move text g6, and not at the
        // very start of the screen text.
        assertTrue(screen, screen.indexOf("g6\nToo slow; Black should develop a knight.") > 0);
        assertTrue(fen().startsWith("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w"));
    }

    @Test
    public void stepsTapsAndAMoveOffTheMainLineMakeAVariation() throws Exception {
        openLegalsGame();
        // Two forward steps play 1. e4 e5, which the FEN prefix then checks.
        app.tap("\u25b6");
        app.tap("\u25b6");
        assertTrue(fen(), fen().startsWith("rnbqkbnr/pppp1ppp/8/4p3/4P3"));
        // Tapping the move text Bc4 must leave a white bishop on c4, seen as 2B1P3 on the fourth
        // rank.
        app.tap("Bc4");
        assertTrue(fen(), fen().contains("2B1P3"));
        shown(BoardView.class);
        // A long press on the forward arrow must run to the last position of the main line, with
        // Black to move.
        AppDriver.shownViews().stream().filter(v -> v instanceof TextView && "\u25b6".contentEquals(((TextView) v).getText()))
                .findFirst().orElseThrow().performLongClick();
        app.settle();
        assertTrue(fen(), fen().startsWith("rn1q1bnr/ppp1kB1p/3p2p1/3NN3/4P3/8/PPPP1PPP/R1BbK2R b"));
        // Back to the start, so the next taps are made from the initial position.
        app.tap("\u23ee");
        // 12 to 36 is e2-e5, which a pawn cannot play, so the position must stay unchanged.
        tapSquare(12);
        tapSquare(36);
        assertTrue("an illegal move was played", fen().startsWith("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP"));
        // 11 to 27 is d2-d4, which differs from the game's first move, so it starts a variation
        // that the list shows as 1. d4.
        tapSquare(11);
        tapSquare(27);
        assertTrue(fen(), fen().startsWith("rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b"));
        assertTrue(shows("1. d4"));
    }

    @Test
    public void aPawnPromotesToThePieceChosenInThePicker() throws Exception {
        app = AppDriver.launch();
        // The lambda returns Unit.INSTANCE because the Kotlin callback expects a return value; the
        // FEN leaves White a pawn on a7 ready to promote.
        ScreenViews.showAnalysisBoard(() -> Unit.INSTANCE, app.activity, "8/P6k/8/8/8/8/8/K7 w - - 0 1", "Back");
        app.settle();
        // a7 to a8 opens the promotion picker, the third tap chooses in it, and the FEN check
        // expects a knight on a8.
        tapSquare(48);
        tapSquare(56);
        tapSquare(32);
        assertTrue(fen(), fen().startsWith("N7/7k/"));
    }

    @Test
    public void aLongPressOnAMoveOffersToPromoteOrDeleteItsLine() throws Exception {
        openLegalsGame();
        // d2-d4 creates the side line whose move text is then long-pressed.
        tapSquare(11);
        tapSquare(27);
        AppDriver.shownViews().stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("1. d4"))
                .findFirst().orElseThrow().performLongClick();
        app.settle();
        assertTrue(AppDriver.screen(), shows("Promote variation"));
        app.tap("Promote variation");
        // Only the text after the Moves heading is searched, so other labels cannot match; after
        // promotion, d4 must come before e4.
        String moves = AppDriver.screen().substring(AppDriver.screen().indexOf("Moves\n"));
        assertTrue(moves, moves.indexOf("d4") < moves.indexOf("e4"));
        AppDriver.shownViews().stream().filter(v -> v instanceof TextView && "d4".contentEquals(((TextView) v).getText()))
                .findFirst().orElseThrow().performLongClick();
        app.settle();
        // Deleting from d4 must remove it from the move list entirely.
        app.tap("Delete from here");
        assertFalse(AppDriver.screen().substring(AppDriver.screen().indexOf("Moves\n")).contains("d4"));
    }

    @Test
    public void stockfishShowsLinesMovesTheGaugeAndTheChipTurnsItOff() throws Exception {
        app = AppDriver.launch();
        app.tap("Account");
        app.tap("Analysis board");
        waitForEngine();
        // The gauge fraction must differ from 0.5 once the engine has reported a score.
        assertNotEquals(0.5f, shown(EvalBarView.class).fraction, 0.0001f);
        TextView chip = (TextView) AppDriver.shownViews().stream()
                .filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("SF")).findFirst().orElseThrow();
        chip.performClick();
        app.settle();
        // With the engine off, the chip must read just SF, without whatever followed it while the
        // engine ran.
        assertEquals("SF", chip.getText().toString());
        app.tap("\u2039 Back to menu");
        app.close();
        // After leaving the screen and closing, the activity must no longer hold an engine.
        assertTrue("the engine was left running", app.activity.engine == null);
    }

    @Test
    public void withoutTheEngineBinaryThePanelSaysWhy() throws Exception {
        app = AppDriver.launch();
        // Pointing the native library directory at a path that does not exist means no engine
        // binary can be found there.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
        app.tap("Account");
        app.tap("Analysis board");
        // Polls up to 100 times at 50 ms for the failure message, settling between sleeps.
        for (int i = 0; i < 100 && !shows("device ABI."); i++) {
            Thread.sleep(50);
            app.settle();
        }
        assertTrue(AppDriver.screen(), shows("Stockfish unavailable on this device ABI."));
    }

    @Test
    public void theExplorerCountsTheStoredGamesAndItsRowsPlayOrOpen() throws Exception {
        openLegalsGame();
        app.tap("Explorer");
        // The explorer counts the stored games reaching the current position: 16 at the start,
        // then 10 after e4.
        assertTrue(AppDriver.screen(), shows("16 games"));
        app.tap("e4");
        assertTrue(fen().startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        assertTrue(shows("10 games"));
        // Tapping a game row opens that game; either its site or its year on screen is accepted.
        app.tap("Paul Morphy \u2013 Duke Karl / Count Isouard");
        assertTrue(shows("Paris Opera House") || shows("1858"));
    }

    @Test
    public void theMenuSharesTheGamesUrlOrItsPgnAndImportsIt() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        app.tap("Annotated");
        app.tap("Romantic Miniatures");
        app.tap(LEGAL);
        app.tap("Menu");
        app.tap("Share game URL");
        // Sharing goes through a chooser, so the text intent is the EXTRA_INTENT wrapped inside
        // the started activity's intent.
        Intent url = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(url.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppDriver.server.baseUrl() + "/games/"));
        app.tap("Menu");
        app.tap("Share raw PGN");
        Intent pgn = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The raw PGN must carry the game's final move, Nd5#.
        assertTrue(pgn.getStringExtra(Intent.EXTRA_TEXT).contains("Nd5#"));
        app.tap("Menu");
        app.tap("Import to account");
        assertTrue(AppDriver.screen(), shows("Imported Kermur de Legal vs Saint Brie."));
    }
}
