package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in (with two-factor), create an account, the session at start, the account page, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Taps Account and then Sign in to reach the form. The second Sign in tap is the form's
     * submit, found as the last shown view that reads that text. Returns the same driver so a call
     * can chain straight off launch.
     */
    static AppDriver signIn(AppDriver app, String user, String password) throws Exception {
        app.tap("Account");
        app.tap("Sign in");
        app.type("Username", user);
        app.type("Password", password);
        app.tap("Sign in");
        return app;
    }

    /**
     * This is a substring check over the visible texts joined by newlines, so a match may cross
     * from one view's text into the next.
     */
    private static void assertShows(String text) throws Exception {
        String screen = AppDriver.screen();
        assertTrue(screen, screen.contains(text));
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheFormAndTheRightOneOpensTheAccount() throws Exception {
        AppDriver app = signIn(AppDriver.launch(), "alice", "wrong");
        assertShows("Wrong username or password.");
        // Only the password is typed again after the refusal, so the username field must keep
        // alice.
        app.type("Password", "correct-horse");
        app.tap("Sign in");
        assertShows("alice@example.org \u00b7 Email verified");
        // Checks the token store as well as the screen, so a profile shown without a stored
        // session would fail.
        assertEquals("alice", app.activity.getTokenStore().getUsername());
    }

    @Test
    public void twoFactorAsksForTheCodeAndRefusesAWrongOne() throws Exception {
        // For this user the first submit stops at the code prompt. The password is typed again
        // before each submit that carries a code.
        AppDriver app = signIn(AppDriver.launch(), "bob", "battery-staple");
        assertShows("Enter the code from your authenticator app.");
        app.type("Password", "battery-staple");
        app.type("Two-factor code", "111111");
        app.tap("Sign in");
        assertShows("That two-factor code is not right.");
        app.type("Password", "battery-staple");
        app.type("Two-factor code", "246810");
        app.tap("Sign in");
        assertShows("bob@example.org");
    }

    @Test
    public void createAccountRefusesBadFormsThenSignsTheNewAccountIn() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("Account");
        app.tap("Create account");
        // Row i pairs with refusals[i]: a taken username, then a confirmation that does not match,
        // then a good form sent while the terms read as not accepted.
        String[][] tries = {{"alice", "longpassword"}, {"carol", "different1"}, {"carol", "longpassword"}};
        String[] refusals = {"That username is taken.", "The two passwords do not match.", "Accept the Terms and Privacy policy"};
        for (int i = 0; i < tries.length; i++) {
            app.type("Username", tries[i][0]);
            app.type("Email", "carol@example.org");
            app.type("Password", "longpassword");
            app.type("Confirm password", tries[i][1]);
            // Only the first pass taps the terms box. The third pass still expects the terms
            // refusal, so by then the box must read as unaccepted.
            if (i == 0) {
                app.tap("Accept Terms and Privacy");
            }
            app.tap("Create account");
            assertShows(refusals[i]);
        }
        // The username stays carol from the last pass. Only the two password fields are typed
        // again before the terms are accepted and the form is sent.
        app.type("Password", "longpassword");
        app.type("Confirm password", "longpassword");
        app.tap("Accept Terms and Privacy");
        app.tap("Create account");
        assertShows("carol@example.org \u00b7 Email not verified");
        assertShows("Account created. Check your email to verify it.");
    }

    @Test
    public void aSavedSessionComesBackAtStartAndAnUnknownTokenSignsOut() throws Exception {
        AppDriver app = signIn(AppDriver.launch(), "alice", "correct-horse");
        app = app.restart();
        app.tap("Account");
        assertShows("alice@example.org");
        // Revoking the token on the server side makes the stored token unknown. The next start is
        // expected to notice this, show the expiry and clear the token.
        AppDriver.server.store.revokeToken(app.activity.getTokenStore().getToken());
        app = app.restart();
        assertShows("Session expired. Sign in again.");
        assertNull(app.activity.getTokenStore().getToken());
    }

    @Test
    public void theAccountPageShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
        AppDriver app = signIn(AppDriver.launch(), "alice", "correct-horse");
        // These are row labels and section headers that are expected on the account page after
        // sign-in.
        for (String row : new String[]{"TOOLS", "LIBRARY", "APP", "Board editor", "Import PGN or URL", "Settings"}) {
            assertShows(row);
        }
        app.tap("Collections");
        assertShows("No collections yet.");
        app.tap("Account");
        app.tap("Settings");
        assertShows("Board theme");
    }

    @Test
    public void signOutRevokesTheTokenAndWorksOfflineToo() throws Exception {
        AppDriver app = signIn(AppDriver.launch(), "alice", "correct-horse");
        String token = app.activity.getTokenStore().getToken();
        app.tap("Sign out");
        assertShows("Signed out.");
        // revokeToken returning false means the server no longer knew the token, so the online
        // sign-out really revoked it.
        assertTrue("the server still knew the token", !AppDriver.server.store.revokeToken(token));
        signIn(app, "alice", "correct-horse");
        // Pointing the API base at this loopback port makes the sign-out request fail, so the
        // token can only be dropped locally.
        app.activity.sharedPrefs().edit().putString("api_base_url", "http://127.0.0.1:9").commit();
        app.tap("Sign out");
        assertShows("Signed out locally.");
        assertNull(app.activity.getTokenStore().getToken());
    }
}
