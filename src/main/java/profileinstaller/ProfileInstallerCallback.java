/*
 * Logs profile installer diagnostics and result codes under the ProfileInstaller tag, and supplies
 * an object built on a new single-thread executor.
 */
package profileinstaller;

import J.l_2;

import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.Executors;

import app.update.g_2;

import x.b;

public final class ProfileInstallerCallback implements g_2, b {
    @Override
    public void a() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void e(int code, Serializable serializable) {
        String str;
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 log as errors with the payload cast to Throwable; every other code,
        // including 9 and unknown ones with an empty message, logs at debug level.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public Object get() {
        // Each call creates a new executor, so two calls give two separate threads.
        return new l_2(2, Executors.newSingleThreadExecutor());
    }
}
