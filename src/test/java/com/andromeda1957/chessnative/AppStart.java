package com.andromeda1957.chessnative;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ui.BoardView;

/**
 * The start: launches the app as a phone would, then follows the taps given in -Dsteps
 * ("tap:Account;type:Username=alice;wait:500;back"; "square:e2" taps a board's square), printing the screen after each and saving
 * the last one as target/screen.png. "restart" starts the app again; "revoke" makes the server forget
 * the app's token, as signing out on the website would; "camera" and "pick" hand a photo of a
 * diagram back to the app from the camera or the image picker; "collect:<collection id>,<game id>"
 * puts a stored game into the user's collection, as the website would; "desktop:<code>" opens a
 * desktop session that shows that pairing code; "qr:<text>" makes the camera of Play services'
 * code scanner read that text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        System.out.println("== started, server " + AppDriver.server.baseUrl() + "\n" + AppDriver.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.isBlank()) {
                continue;
            }
            String[] parts = step.split(":", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            switch (parts[0].trim()) {
                case "tap" -> app.tap(arg);
                case "type" -> app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                case "wait" -> app.wait(Integer.parseInt(arg));
                case "square" -> app.tapSquare((BoardView) AppDriver.shownViews().stream().filter(v -> v instanceof BoardView).findFirst().orElseThrow(),
                        (arg.charAt(1) - '1') * 8 + arg.charAt(0) - 'a');
                case "back" -> app.back();
                case "collect" -> AppDriver.server.store.addGameToCollection(app.activity.getTokenStore().getUsername(),
                        Integer.parseInt(arg.split(",")[0]), Integer.parseInt(arg.split(",")[1]));
                case "desktop" -> AppDriver.server.store.openPairing(arg);
                case "qr" -> app.scanQr(arg);
                case "camera" -> app.photo(true);
                case "pick" -> app.photo(false);
                case "restart" -> app = app.restart();
                case "revoke" -> AppDriver.server.store.revokeToken(app.activity.getTokenStore().getToken());
                default -> throw new IllegalArgumentException("Unknown step " + step);
            }
            System.out.println("== " + step + "\n" + AppDriver.screen());
        }
        app.savePicture(new File("target/screen.png"));
        System.out.println("== picture: target/screen.png");
    }
}
