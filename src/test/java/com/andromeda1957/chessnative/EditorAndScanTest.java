/*
 * Checks the board editor and the position scan through AppDriver: placing, dragging and removing
 * pieces while the FEN keeps in step, setting the side to move and castling rights, loading and
 * sharing a FEN, opening analysis only when each side has exactly one king, and turning a photo
 * from the camera or the picker into a position. The fixed 400 by 820 dp screen keeps the board
 * geometry the same for square touches. openEditor leaves the app field set for the taps that
 * follow.
 */
package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.ui.BoardView;

/** The board editor and the position scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h820dp")
public class EditorAndScanTest {
    /**
     * The standard starting FEN, which the editor is expected to show when it opens.
     */
    private static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private AppDriver app;

    /**
     * Launches the app, opens the editor and returns the first shown BoardView.
     */
    private BoardView openEditor() throws Exception {
        app = AppDriver.launch();
        app.tap("Account");
        app.tap("Board editor");
        return (BoardView) AppDriver.shownViews().stream().filter(v -> v instanceof BoardView).findFirst().orElseThrow();
    }

    /**
     * Clicks the last shown view whose content description matches, for palette and tool buttons
     * that have no text. It does not settle, so callers call settle themselves.
     */
    private static void tapDescribed(String description) throws Exception {
        AppDriver.shownViews().stream().filter(v -> description.contentEquals(String.valueOf(v.getContentDescription())))
                .reduce((a, b) -> b).orElseThrow().performClick();
    }

    @Test
    public void piecesArePlacedMovedAndRemovedAndTheFenFollows() throws Exception {
        BoardView board = openEditor();
        assertTrue(AppDriver.texts().contains(START));
        tapDescribed("Q");
        app.settle();
        // Squares are numbered from a1 as 0, rank by rank, so 28 is e4: 3 × 8 + 4. That matches
        // 4Q3 on the fourth rank below.
        app.tapSquare(board, 28);
        assertTrue(AppDriver.texts().contains("rnbqkbnr/pppppppp/8/8/4Q3/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1"));
        tapDescribed("Move pieces");
        // This drags from 3 (d1) to 19 (d3), which moves the queen to d3 and leaves RNB1KBNR on
        // the first rank.
        app.touch(board, MotionEvent.ACTION_DOWN, 3, 0);
        app.touch(board, MotionEvent.ACTION_MOVE, 19, 0);
        app.touch(board, MotionEvent.ACTION_UP, 19, 0);
        app.touch(board, MotionEvent.ACTION_DOWN, 28, 0);
        app.touch(board, MotionEvent.ACTION_MOVE, 0, 0);
        // The second drag lifts the e4 queen and releases it twenty board heights below the board,
        // which removes it from the FEN.
        app.touch(board, MotionEvent.ACTION_UP, 0, 20 * board.getHeight());
        app.settle();
        assertEquals("rnbqkbnr/pppppppp/8/8/8/3Q4/PPPPPPPP/RNB1KBNR w KQkq - 0 1", board.currentFen());
        tapDescribed("Remove pieces");
        // Square 12 is e2 and square 59 is d8 (7 × 8 + 3): the pawn and the queen cleared in the
        // FEN below.
        app.tapSquare(board, 12);
        app.tapSquare(board, 59);
        assertEquals("rnb1kbnr/pppppppp/8/8/8/3Q4/PPPP1PPP/RNB1KBNR w KQkq - 0 1", board.currentFen());
    }

    @Test
    public void setupChangesTheSideToMoveAndCastlingRights() throws Exception {
        BoardView board = openEditor();
        app.tap("Setup");
        // Choosing black and unticking White O-O turns "w KQkq" into "b Qkq".
        app.tap("\u25cb Black to move");
        app.tap("\u2611 White O-O");
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR b Qkq - 0 1", board.currentFen());
    }

    @Test
    public void loadFenRefusesAMalformedOneAndShareSendsTheFen() throws Exception {
        BoardView board = openEditor();
        tapDescribed("Load FEN");
        app.settle();
        // A FEN with only three ranks is refused by a toast. The full FEN below loads exactly as
        // typed.
        app.type("FEN", "8/8/8 w - - 0 1");
        app.tap("Load");
        assertEquals("Enter a valid FEN.", ShadowToast.getTextOfLatestToast());
        app.type("FEN", "4k3/8/8/8/8/8/8/4K2R w K - 0 1");
        app.tap("Load");
        assertEquals("4k3/8/8/8/8/8/8/4K2R w K - 0 1", board.currentFen());
        tapDescribed("Share FEN");
        // The share goes out as a chooser whose wrapped intent carries the FEN as EXTRA_TEXT.
        Intent share = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("4k3/8/8/8/8/8/8/4K2R w K - 0 1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void analysisOpensAPlayablePositionAndRefusesOneWithoutItsKings() throws Exception {
        BoardView board = openEditor();
        app.tap("Menu");
        // A cleared board has no kings, so analysis is refused.
        app.tap("Clear board");
        app.tap("Analysis");
        assertEquals("Each side needs exactly one king.", ShadowToast.getTextOfLatestToast());
        app.tap("Menu");
        app.tap("Starting position");
        // Adding a white king on e4 (square 28) to the starting position gives white two kings,
        // which is refused too.
        tapDescribed("K");
        app.settle();
        app.tapSquare(board, 28);
        app.tap("Analysis");
        assertEquals("Each side needs exactly one king.", ShadowToast.getTextOfLatestToast());
        tapDescribed("Load FEN");
        app.settle();
        app.type("FEN", "6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1");
        app.tap("Load");
        app.tap("Analysis");
        // Analysis opens its own board, found again among the shown views, holding the loaded
        // position.
        BoardView analysis = (BoardView) AppDriver.shownViews().stream().filter(v -> v instanceof BoardView).findFirst().orElseThrow();
        assertEquals("6k1/5ppp/8/8/8/8/5PPP/3R2K1 w - - 0 1", analysis.currentFen());
        assertTrue(AppDriver.texts().contains("Analysis board"));
    }

    @Test
    public void aPhotoFromTheCameraOrThePickerOpensTheScannedPosition() throws Exception {
        app = AppDriver.launch();
        // Both sources go through the same flow and tap back to the scanner each time.
        for (String source : new String[]{"Open camera", "Choose image"}) {
            app.tap("Account");
            app.tap("Scan position (experimental)");
            app.tap(source);
            // photo hands back a plain two-tone 8 by 8 grid with no pieces, so the position
            // asserted below comes from the server's scan reply, not from the picture.
            app.photo(source.equals("Open camera"));
            BoardView board = (BoardView) AppDriver.shownViews().stream().filter(v -> v instanceof BoardView).findFirst().orElseThrow();
            assertEquals("r1bqkb1r/pppp1ppp/2n2n2/4p3/2B1P3/5N2/PPPP1PPP/RNBQK2R w KQkq - 4 4", board.currentFen());
            app.tap("\u2039 Scanner");
        }
    }

    @Test
    public void aFailedUploadIsShownOnTheScanScreen() throws Exception {
        app = AppDriver.launch();
        app.tap("Account");
        app.tap("Scan position (experimental)");
        // The base URL is broken only after the scan screen is open, so the upload is the request
        // that fails and its error shows on that screen.
        app.activity.sharedPrefs().edit().putString("api_base_url", "http://127.0.0.1:9").commit();
        app.tap("Open camera");
        app.photo(true);
        String screen = AppDriver.screen();
        assertTrue(screen, screen.contains("Scan position") && screen.contains("refused"));
    }
}
