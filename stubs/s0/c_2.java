// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package s0;

import android.content.Context;
import android.util.Log;

/** The scanner client. */
public final class c_2 {
    /**
     * What the camera would read: a test or the runner sets it before the scan starts, and one
     * scan takes it (leaving null). When it is null the scan is cancelled, as when the user backs
     * out of the scanner.
     */
    public static volatile String nextScannedText;

    public final Context a;

    public c_2(Context context, r0.a_2 options) {
        this.a = context;
    }

    /** Records a scan that failed before it started, with both clocks. */
    public void b(int errorCode, long elapsedRealtime, long currentTimeMillis) {
        Log.w("CodeScanner", "scan failed with code " + errorCode + " at " + elapsedRealtime
                + " ms since boot (" + currentTimeMillis + " ms wall clock)");
    }
}
