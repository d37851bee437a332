// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package O;

import android.content.Context;

/** The module-install client. */
public final class h_2 {
    public static final A.h_2 i = new A.h_2();

    public h_2(Context context, A.h_2 api, I.a_2 options, I.e_2 settings) {
    }

    /** Runs the call; on this host the scanner module is always installed. */
    public c0.m_2 b(int method, f_2 call) {
        c0.m_2 task = new c0.m_2();
        task.e(new N.a_2(0, true));
        return task;
    }
}
