/*
 * Runs one navigation or launch action for the main activity, chosen by the kind number fixed at
 * construction. Most kinds hand off to a ScreenViews builder, and several kinds share a branch.
 * Kind 5 returns the private SharedPreferences instead of Unit, and kind 15 starts a camera
 * capture into a file in the cache. Every kind without a case opens the system image picker. A
 * launch failure in either the camera or the picker branch is shown on the scan-position screen
 * rather than thrown.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.andromeda1957.chessnative.MainActivity;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final public class ActivityNavTask implements Function0 {

    private final MainActivity activity;
    /**
     * Selects the branch in invoke(); a value with no case, such as 16 or a negative number, falls
     * to the image-picker branch.
     */
    private final int kind;

    public ActivityNavTask(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final Object invoke() {

        switch (this.kind) {
            case 0, 8:
                final MainActivity activity = this.activity;
                activity.beginScreen(NavTab.GAMES, "Games", "Search MasterDB.", true, true, false);
                // Clears the content area after beginScreen, so the search bar added next goes
                // into an empty layout.
                activity.getContentLayout().removeAllViews();
                ScreenViews.addSearchBar(activity, "");
                 break;

            case 1:
                ScreenViews.showHome(this.activity);
                break;
            case 2, 7 :
                ScreenViews.showPlayersDefault((MainActivity) this.activity, null, 3);
                break;
            case 9, 3:
                ScreenViews.showAnnotatedBooks(this.activity);
                break;
            case 4:
                ScreenViews.showGameSearch(this.activity, "", 1);
                break;

            case 14:
                ScreenViews.showMenu(this.activity, "");
                break;
            case 5:
                // Mode 0 is Context.MODE_PRIVATE; only this branch returns something other than
                // Unit, so a caller of kind 5 must cast the result.
                return this.activity.getSharedPreferences("andromeda_native_ui", 0);
            case 6:

                ScreenViews.showHome(this.activity);
                break;
            case 10:
                ScreenViews.showMenu(this.activity, "");
                break;
            case 11, 12, 13:
                ScreenViews.showScanPosition(this.activity, "");
                break;
            case 15:
                final MainActivity mainActivity = this.activity;
                // The scan folder lives under the cache directory; mkdirs returns false when the
                // folder already exists, which does no harm because its result is ignored.
                File scanDirectory = new File(mainActivity.getCacheDir(), "position-scans");
                scanDirectory.mkdirs();
                final File createTempFile;
                try {
                    createTempFile = mainActivity.cameraImageFile = File.createTempFile("diagram-", ".jpg", scanDirectory);
                } catch (final IOException error) {
                    throw rethrow(error);
                }
                // The authority must match a FileProvider declared for this package, otherwise
                // getUriForFile throws IllegalArgumentException.
                final Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", createTempFile);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", uri);
                // Flags 1 and 2 combined grant the receiving camera app read and write access to
                // the content URI, so it can fill the file.
                intent.addFlags(3);
                try {
                    // Request code 7101 marks a camera result, distinct from 7102 used by the
                    // picker branch.
                    this.activity.startActivityForResult(intent, 7101);
                } catch (final Exception error) {
                    // When the launch fails, for example because no app can take the intent, the
                    // recorded file is cleared and the error is shown, with a fallback text when
                    // the exception has no message.
                    mainActivity.cameraImageFile = null;
                    final String message = error.getLocalizedMessage();
                    ScreenViews.showScanPosition(mainActivity, message == null ? "Camera is unavailable." : message);
                }
                break;
            default:
                Intent intent1 = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent1.addCategory("android.intent.category.OPENABLE");
                intent1.setType("image/*");
                // Flag 1 grants read access to the URI of the picked image.
                intent1.addFlags(1);
                try {
                    this.activity.startActivityForResult(intent1, 7102);
                } catch (final Exception error) {
                    final String message = error.getLocalizedMessage();
                    ScreenViews.showScanPosition(this.activity, message == null ? "Image picker is unavailable." : message);
                }
        }
    return Unit.INSTANCE;
}

    // Throws a checked exception without declaring it, so invoke() keeps its plain signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
