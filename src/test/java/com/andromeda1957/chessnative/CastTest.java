package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.ScreenViews;

/** The cast remote against desktop sessions opened on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * Each test fills this with a newly launched app.
     */
    private AppDriver app;
    private String session;

    private static void assertShows(String text) throws Exception {
        String screen = AppDriver.screen();
        assertTrue(screen, screen.contains(text));
    }

    private void pairByCode() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        // The session opens as ABC123 but the test types abc-123. Later steps rely on the pairing
        // succeeding, so the app must accept the code with a different case and a dash.
        session = AppDriver.server.store.openPairing("ABC123");
        app.tap("Cast desktop");
        app.tap("Enter code manually");
        app.type("Pairing code", "abc-123");
        app.tap("Pair");
    }

    /**
     * Pairs, then sends one fixed annotated game. Its 13 plies are what the ply checks count
     * against.
     */
    private void sendLegalsGame() throws Exception {
        pairByCode();
        app.tap("Annotated");
        app.tap("Romantic Miniatures");
        app.tap("Kermur de Legal \u2013 Saint Brie");
        app.tap("Menu");
        app.tap("Send to desktop");
    }

    private JSONObject desktop() {
        return AppDriver.server.store.sessionState(session);
    }

    @Test
    public void aDesktopIsPairedByCodeOrByItsQrCode() throws Exception {
        app = AccountTest.signIn(AppDriver.launch(), "alice", "correct-horse");
        app.tap("Cast desktop");
        app.tap("Enter code manually");
        app.type("Pairing code", "WRONG1");
        app.tap("Pair");
        assertShows("That code is not valid.");
        // Before scanQr installs the Play services package, the scanner is reported as
        // unsupported.
        app.tap("Scan QR code");
        assertShows("Code scanner module is not supported on current Google Play Services version");
        // An empty text leaves no scanned text, which the app shows as a cancelled scan.
        app.scanQr("");
        app.tap("Scan QR code");
        assertShows("QR scan cancelled.");
        // The prefix with nothing after it is refused. The later scan uses an upper-case prefix
        // and is expected to pair, so the prefix match must ignore case.
        app.scanQr("andromeda-cast:");
        app.tap("Scan QR code");
        assertShows("QR code did not contain a cast pairing code.");
        session = AppDriver.server.store.openPairing("XYZ789");
        app.scanQr("ANDROMEDA-CAST:XYZ789");
        app.tap("Scan QR code");
        assertShows("Desktop paired.");
        assertEquals(session, app.activity.sharedPrefs().getString("cast_session_id", null));
    }

    @Test
    public void aSentGameIsSteppedFromThePhoneAndFollowsTheDesktop() throws Exception {
        sendLegalsGame();
        assertShows("Ply 0 / 13");
        assertEquals("Kermur de Legal", desktop().getJSONObject("game").getString("display_white"));
        // Skipping to the end and then stepping back once leaves ply 12 of 13. wait lets the
        // delayed posts run before the check.
        app.tap("\u23ed");
        app.tap("\u2039");
        app.wait(50);
        assertShows("Ply 12 / 13");
        assertEquals(12, desktop().getInt("current_ply"));
        // A jump made on the desktop reaches the phone only through the delayed poll, which is why
        // this wait is longer at 300 ms.
        AppDriver.server.store.desktopJump(session, 5);
        app.wait(300);
        assertShows("Ply 5 / 13");
        assertShows("Synced from desktop");
        AppDriver.server.store.closeSession(session);
        app.tap("\u203a");
        app.wait(50);
        assertShows("That desktop session ended. Pair again to cast.");
    }

    @Test
    public void studiedFlipAndTheRemotesEngine() throws Exception {
        sendLegalsGame();
        app.tap("Studied");
        assertShows("1 studied");
        assertEquals(1, desktop().getJSONArray("studied_urls").length());
        app.tap("\u21c5");
        assertShows("Desktop board flipped");
        assertTrue(desktop().getBoolean("flipped"));
        app.tap("\u203a");
        app.tap("Engine evaluation");
        // Waits up to 200 rounds of 50 ms, about ten seconds, while the SF... placeholder shows.
        // AppDriver links a Stockfish binary only when one is found on the host.
        for (int i = 0; i < 200 && AppDriver.screen().contains("SF..."); i++) {
            Thread.sleep(50);
            app.settle();
        }
        // The evaluation must be a line of its own with a sign and two decimals, for example
        // +0.35.
        assertTrue(AppDriver.screen(), AppDriver.screen().matches("(?s).*\\n[+-]\\d+\\.\\d\\d\\n.*"));
        // Loading settings with engine_enabled false turns the engine off without going through
        // the settings screen.
        ScreenViews.loadSettingsFromJson(app.activity, new JSONObject().put("engine_enabled", false));
        app.tap("Engine evaluation");
        assertShows("Stockfish is disabled in account settings.");
    }

    @Test
    public void endingClosesTheSessionWithOrWithoutAnEmailToTheCoach() throws Exception {
        sendLegalsGame();
        app.tap("End");
        app.tap("Email and close");
        assertEquals("Enter a coach email or close only.", ShadowToast.getTextOfLatestToast());
        // The address is typed in mixed case so the checks below can see it lowercased, both in
        // the sent email and in castCoachEmail.
        app.type("Coach email", "Coach@Example.com");
        app.tap("Email and close");
        assertShows("Session ended and email sent.");
        assertEquals("closed", AppDriver.server.store.sessionStatus(session));
        assertEquals("coach@example.com", AppDriver.server.store.sentEmails().get(0).to());
        assertEquals("coach@example.com", app.activity.castCoachEmail);
        // A second session is paired in the same app, without a restart, to test ending without an
        // email.
        session = AppDriver.server.store.openPairing("DEF456");
        app.tap("Enter code manually");
        app.type("Pairing code", "DEF456");
        app.tap("Pair");
        app.tap("Account");
        app.tap("Analysis board");
        app.tap("Menu");
        app.tap("Send to desktop");
        app.tap("End");
        // texts() needs an exact match, so Close only must be the whole text of a view.
        assertTrue(AppDriver.texts().contains("Close only"));
        app.tap("Close only");
        assertShows("Session ended.");
        assertEquals("closed", AppDriver.server.store.sessionStatus(session));
    }

    @Test
    public void theRemoteIsResumedUntilTheDesktopEndsTheSession() throws Exception {
        sendLegalsGame();
        app.tap("\u23ed");
        app.wait(50);
        // Leaving the remote does not end the session. Return to remote brings back the last ply.
        app.tap("\u2039 Back");
        app.tap("Account");
        app.tap("Cast desktop");
        app.tap("Return to remote");
        assertShows("Ply 13 / 13");
        AppDriver.server.store.closeSession(session);
        app.tap("\u2039 Back");
        app.tap("Account");
        app.tap("Cast desktop");
        app.tap("Return to remote");
        assertShows("That desktop session ended. Pair again to cast.");
        // Finding that the session has ended also clears the activity's castSessionId.
        assertNull(app.activity.castSessionId);
    }

    @Test
    public void unpairingEndsTheSession() throws Exception {
        pairByCode();
        app.tap("Unpair");
        assertShows("Desktop unpaired.");
        assertEquals("closed", AppDriver.server.store.sessionStatus(session));
        assertNull(app.activity.sharedPrefs().getString("cast_session_id", null));
    }
}
