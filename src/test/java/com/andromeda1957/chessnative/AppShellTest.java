package com.andromeda1957.chessnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.CrashHandler;

/** The home screen from the server, its Masters entry points, the tabs, back and crash capture. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Test
    public void homeIsFilledFromTheServerAndItsMastersRowsOpenTheirScreens() throws Exception {
        AppDriver app = AppDriver.launch();
        String home = AppDriver.screen();
        assertTrue(home, home.contains("3 curated archives") && home.contains("12 games") && home.contains("GAME OF THE DAY"));
        app.tap("Browse the Masters");
        assertTrue(AppDriver.screen().contains("Paul Morphy"));
        // Home is tapped between rows to return to the screen where the next row is.
        app.tap("Home");
        app.tap("Annotated Games");
        assertTrue(AppDriver.screen().contains("Romantic Miniatures"));
        app.tap("Home");
        app.tap("MasterDB Search");
        assertTrue(AppDriver.screen().contains("Adolf Anderssen \u2013 Lionel Kieseritzky"));
    }

    @Test
    public void tabsOpenTheirScreensAndBackRunsTheScreensBackAction() throws Exception {
        AppDriver app = AppDriver.launch();
        String[][] tabs = {{"Players", "The masters archive by group."}, {"Games", "Search MasterDB."},
                {"Annotated", "Master games with study notes."}, {"Account", "Sign in to sync your library."}};
        for (String[] tab : tabs) {
            app.tap(tab[0]);
            // texts() needs an exact match, unlike the substring check on screen(), so each tab's
            // subtitle must be a whole view text.
            assertTrue(tab[0], AppDriver.texts().contains(tab[1]));
        }
        app.tap("Sign in");
        assertTrue(AppDriver.texts().contains("\u2039 Menu"));
        // Both the system back press and the screen's own Menu button are expected to return to
        // the account screen.
        app.back();
        assertTrue(AppDriver.texts().contains("Sign in to sync your library."));
        app.tap("Create account");
        app.tap("\u2039 Menu");
        assertTrue(AppDriver.texts().contains("Sign in to sync your library."));
    }

    @Test
    public void homeShowsTheFailureWhenTheServerCannotBeReached() throws Exception {
        AppDriver app = AppDriver.launch();
        // The base URL is changed after launch, so only the fresh request made by the Home tap
        // fails. The title still shows, but the server's content does not, and the connection
        // error text does.
        app.activity.sharedPrefs().edit().putString("api_base_url", "http://127.0.0.1:9").commit();
        app.tap("Home");
        String screen = AppDriver.screen();
        assertTrue(screen, screen.contains("Study the masters") && !screen.contains("GAME OF THE DAY") && screen.contains("refused"));
    }

    @Test
    public void anUncaughtCrashIsLoggedThenHandedOn() throws Exception {
        AppDriver app = AppDriver.launch();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Throwable[] handedOn = new Throwable[1];
        RuntimeException crash = new RuntimeException("board exploded");
        // A new handler is built with a lambda as the next handler, so the crash lands in handedOn
        // rather than ending the test thread. The assert above only checks the installed default's
        // type.
        new CrashHandler(app.activity, (thread, error) -> handedOn[0] = error).uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, handedOn[0]);
        // The log is a JSON-lines file in the app's files folder. The check matches raw text
        // rather than parsing each line.
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "andromeda-debug-log.jsonl");
        String text = Files.readString(log.toPath());
        assertTrue(text, text.contains("\"category\":\"CRASH\"") && text.contains("board exploded"));
    }
}
