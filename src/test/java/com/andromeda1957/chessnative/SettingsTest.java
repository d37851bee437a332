/*
 * Checks that choices made in the settings screens reach both the test server's stored settings
 * for the signed-in token and the live objects that use them: the board's theme and pieces, the
 * sound and speech players, the engine fields on the activity, the update installer and the debug
 * log. settings() must run first, since it sets the app field that saved() reads the token from.
 * Value pickers are driven by setting the shown SeekBar and then tapping Done.
 */
package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.ui.BoardTheme;
import app.ui.BoardView;
import app.ui.Move;
import app.ui.ScreenViews;

/** The settings screens, saved on the server and used by the board. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppDriver app;

    private AppDriver settings() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        app.tap("Settings");
        return app;
    }

    private JSONObject saved() throws Exception {
        String token = app.activity.getTokenStore().getToken();
        // Looks settings up by the session token, so each call reads what the server holds at that
        // moment.
        return AppDriver.server.store.settingsOf(token);
    }

    private static void assertShows(String text) throws Exception {
        String screen = AppDriver.screen();
        assertTrue(screen, screen.contains(text));
    }

    private static <T extends View> T shown(Class<T> type) throws Exception {
        // Keeps the last matching view rather than the first, so a picker's SeekBar is found ahead
        // of earlier matches; the assert names the type that was missing.
        T found = null;
        for (View view : AppDriver.shownViews()) {
            if (type.isInstance(view)) {
                found = type.cast(view);
            }
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    @Test
    public void aChosenThemeAndPieceSetAreSavedAndTheBoardUsesThem() throws Exception {
        settings();
        // The row must be laid out with a positive width, not just present among the views.
        assertTrue(AppDriver.shownViews().stream().anyMatch(v -> v instanceof TextView && "Board theme".contentEquals(((TextView) v).getText()) && v.getWidth() > 0));
        app.tap("Board theme");
        app.tap("Green");
        app.tap("Pieces");
        app.tap("Classic");
        // The server stores the theme in upper case and the piece set in lower case; the theme is
        // also kept in shared preferences.
        assertEquals("GREEN", saved().getString("board_theme"));
        assertEquals("classic", saved().getString("piece_set"));
        assertEquals("GREEN", app.activity.sharedPrefs().getString("board_theme", ""));
        app.tap("Account");
        app.tap("Analysis board");
        // A board opened afterwards must use both choices.
        BoardView board = shown(BoardView.class);
        assertEquals(BoardTheme.GREEN, board.theme);
        assertEquals("classic", board.pieceSet);
    }

    @Test
    public void soundSetSpeechAndVolumeAreSavedAndAMoveIsSpoken() throws Exception {
        settings();
        app.tap("Move sounds");
        app.tap("Soft");
        assertEquals("soft", saved().getString("sound_set"));
        app.tap("Move sounds");
        // Speech sits behind the same Move sounds entry, which is reopened for the second choice.
        app.tap("Speech");
        assertTrue(saved().getBoolean("speech_enabled"));
        app.tap("Volume");
        // Progress maps straight to the percentage, as the saved 40 and the shown 40% confirm.
        shown(SeekBar.class).setProgress(40);
        app.tap("Done");
        assertEquals(40, saved().getInt("sound_volume"));
        assertShows("40%");
        app.tap("Account");
        app.tap("Analysis board");
        // Calls the board's move listener directly with 12 to 28, e2-e4, as a played move would,
        // so the sound and the spoken square can be checked.
        shown(BoardView.class).moveListener.invoke(new Move(12, 28, null));
        app.settle();
        // The soft set's move sound must be loaded, keyed by set and sound name.
        assertTrue(app.activity.speechPlayer.soundIds.keySet().toString(), app.activity.speechPlayer.soundIds.containsKey("soft/move"));
        ShadowTextToSpeech speech = shadowOf(app.activity.speechPlayer.tts);
        assertTrue(speech.getLastSpokenText(), speech.getLastSpokenText().contains("E4"));
    }

    @Test
    public void engineSwitchesAndPickersAreSaved() throws Exception {
        settings();
        // The first Switch on the settings screen is the engine toggle; clicking it turns the
        // engine off.
        View stockfishSwitch = AppDriver.shownViews().stream().filter(v -> v instanceof Switch).findFirst().get();
        stockfishSwitch.performClick();
        app.settle();
        assertFalse(saved().getBoolean("engine_enabled"));
        app.tap("Search depth");
        // Progress 2 saves depth 12 and progress 4 saves 5 lines, so neither picker stores its raw
        // progress.
        shown(SeekBar.class).setProgress(2);
        app.tap("Done");
        app.tap("Analysis lines");
        shown(SeekBar.class).setProgress(4);
        app.tap("Done");
        assertEquals(12, saved().getInt("engine_depth"));
        assertEquals(5, saved().getInt("engine_lines"));
        // The activity's own fields change too, not only the stored copy.
        assertEquals(12, app.activity.engineDepth);
        assertFalse(app.activity.engineEnabled);
    }

    @Test
    public void anInvalidCoachEmailIsRefusedAndAValidOneSaved() throws Exception {
        settings();
        app.tap("Coach email");
        // The email field is found by its hint text.
        app.type("coach@example.com", "not an email");
        app.tap("Save");
        assertShows("Enter a valid coach email address.");
        app.type("coach@example.com", "Coach@Example.com");
        app.tap("Save");
        // The valid address is stored in lower case.
        assertEquals("coach@example.com", saved().getString("cast_coach_email"));
        assertShows("Saved recipient");
    }

    @Test
    public void anUpdateIsVerifiedAndHandedToTheInstallerAndABadChecksumIsRefused() throws Exception {
        settings();
        // Lets the shadow package manager report that this app may request installs before the
        // update is downloaded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        app.tap("Check for update");
        assertShows("Version 1.36 is available.");
        app.tap("Download update");
        // The installer receives the APK as a content URI with the package-archive type.
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // A release whose sha256 cannot match the served APK must be refused, and the file named
        // after its version must not remain in the cache.
        JSONObject forged = new JSONObject().put("apk_url", AppDriver.server.baseUrl() + "/downloads/andromeda-chess-1.36.apk")
                .put("sha256", "00").put("version_name", "forged");
        ScreenViews.downloadUpdate(app.activity, forged);
        app.settle();
        assertShows("Downloaded APK did not match the release checksum.");
        assertFalse(new File(app.activity.getCacheDir(), "updates/andromeda-chess-forged.apk").exists());
    }

    @Test
    public void debugLogsFilterCopyAndClear() throws Exception {
        settings();
        app.tap("Debug logs");
        assertShows("API POST /api/v1/account/mobile/login/");
        // The CRASH filter must show no entries; the label is upper-cased on screen.
        app.tap("CRASH");
        assertShows("0 entries".toUpperCase());
        app.tap("Copy full logs");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must include a profile API entry.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/api/v1/account/mobile/profile/"));
        app.tap("Clear");
        assertShows("0 ENTRIES");
        // Clear also deletes the log file from the files directory.
        assertFalse(new File(app.activity.getFilesDir(), "andromeda-debug-log.jsonl").exists());
    }
}
