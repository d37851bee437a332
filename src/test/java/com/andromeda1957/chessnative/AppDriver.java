package com.andromeda1957.chessnative;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * Does the device's part around the app: starts the server stand-in, points the app's API setting
 * at it, puts the engine binary where an installer would, launches MainActivity, and lets a run
 * look at and touch the screen as a user would.
 */
public final class AppDriver {
    public static ApiServer server;
    public MainActivity activity;
    private ActivityController<MainActivity> controller;

    /** A fresh server stand-in with its seed data, then the app. */
    public static AppDriver launch() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start(0);
        return start();
    }

    /** Closes the app and starts it again, the server keeping what it holds. */
    public AppDriver restart() throws Exception {
        close();
        return start();
    }

    private static AppDriver start() throws Exception {
        allowPatch();
        // Each test gets new app folders, but FileProvider remembers the first test's cache folder.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("andromeda_native_ui", 0).edit()
                .putString("api_base_url", server.baseUrl()).commit();
        File libs = Files.createTempDirectory("native-libs").toFile();
        File engine = new File("/usr/games/stockfish");
        if (engine.exists()) {
            Files.createSymbolicLink(new File(libs, "libstockfish.so").toPath(), engine.toPath());
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libs.getPath();
        AppDriver driver = new AppDriver();
        driver.controller = Robolectric.buildActivity(MainActivity.class).setup();
        driver.activity = driver.controller.get();
        // The device's text-to-speech engine reports that it is ready.
        shadowOf(driver.activity.speechPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        driver.settle();
        return driver;
    }

    /** Closes the app as the system would, so that a second launch starts it afresh. */
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Android's HTTP stack takes PATCH; the JVM's needs to be told (the host's part, not the app's). */
    private static void allowPatch() throws Exception {
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        methods.setAccessible(true);
        String[] names = (String[]) methods.get(null);
        names[names.length - 1] = "PATCH";
    }

    /** Runs the main thread until the requests in flight have answered and nothing is due. */
    public void settle() throws InterruptedException {
        // A task handed to a worker thread is counted a moment later, so quiet must last a while.
        int quiet = 0;
        for (int i = 0; i < 1500 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = activity.worker.getTaskCount() == activity.worker.getCompletedTaskCount()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main thread (delayed posts such as the cast poll run). */
    public void wait(int millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void collect(View view, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static List<View> shownViews() throws Exception {
        List<View> out = new ArrayList<>();
        for (View root : windows()) {
            collect(root, out);
        }
        return out;
    }

    /** The texts on screen, top window last. */
    public static List<String> texts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (View view : shownViews()) {
            if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    public static String screen() throws Exception {
        return String.join("\n", texts());
    }

    private static View find(String text) throws Exception {
        View found = null;
        for (View view : shownViews()) {
            CharSequence value = view instanceof TextView ? ((TextView) view).getText() : null;
            if (text.contentEquals(String.valueOf(view.getContentDescription()))
                    || value != null && (value.toString().equals(text) || List.of(value.toString().split("\n")).contains(text))) {
                found = view;
            }
        }
        if (found == null) {
            throw new AssertionError("Nothing on screen reads \"" + text + "\":\n" + screen());
        }
        return found;
    }

    /** Taps the last view that reads the text (or its clickable parent), then lets the app answer. */
    public void tap(String text) throws Exception {
        View view = find(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public void type(String hint, String value) throws Exception {
        for (View view : shownViews()) {
            if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
                ((EditText) view).setText(value);
                return;
            }
        }
        throw new AssertionError("No field \"" + hint + "\":\n" + screen());
    }

    /** A touch on the board's square; offBoard moves it down by that many pixels. */
    public void touch(app.ui.BoardView board, int action, int square, float offBoard) {
        float[] rect = board.boardRect();
        kotlin.Pair corner = board.squareToPoint(square, rect[0], rect[1], rect[2]);
        float x = (Float) corner.getFirst() + rect[2] / 2;
        float y = (Float) corner.getSecond() + rect[2] / 2 + offBoard;
        long now = android.os.SystemClock.uptimeMillis();
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void tapSquare(app.ui.BoardView board, int square) throws Exception {
        touch(board, android.view.MotionEvent.ACTION_DOWN, square, 0);
        touch(board, android.view.MotionEvent.ACTION_UP, square, 0);
        settle();
    }

    public void back() throws Exception {
        activity.onBackPressed();
        settle();
    }

    /** The camera or the picker hands a photo of a printed diagram back to the app. */
    public void photo(boolean camera) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap diagram = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(diagram);
        for (int square = 0; square < 64; square++) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor((square / 8 + square) % 2 == 0 ? 0xFFEEEEEE : 0xFF555555);
            canvas.drawRect(square % 8 * 40, square / 8 * 40, square % 8 * 40 + 40, square / 8 * 40 + 40, paint);
        }
        File file = camera ? activity.cameraImageFile : File.createTempFile("picked-", ".jpg", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            diagram.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        Intent result = camera ? null : new Intent().setData(android.net.Uri.fromFile(file));
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, result);
        settle();
    }

    /** The phone has Play services, and its code scanner will read the text (none: the scan is cancelled). */
    public void scanQr(String text) {
        android.content.pm.PackageInfo services = new android.content.pm.PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 231818000;
        shadowOf(activity.getPackageManager()).installPackage(services);
        s0.c_2.nextScannedText = text.isEmpty() ? null : text;
    }

    public void savePicture(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
