// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

import android.os.Handler;
import android.os.Looper;

public final class i_2 {
    /** Runs each command on the main thread, posted to its looper. */
    public static final J.l_2 a = new J.l_2(0, command -> new Handler(Looper.getMainLooper()).post(command));
}
