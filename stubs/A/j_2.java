// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package A;

/** The continuation that opens the scanner UI once the module is available. */
public final class j_2 {
    /** The app passes kind 13, the scan. */
    public j_2(int kind, s0.c_2 scanner) {
    }

    /**
     * Opens the scanner UI. The camera's reading is what the run handed in through
     * s0.c_2.nextScannedText; without one the user backed out and the scan is cancelled.
     */
    public c0.m_2 a(Object availability) {
        String text = s0.c_2.nextScannedText;
        s0.c_2.nextScannedText = null;
        c0.m_2 scan = new c0.m_2();
        if (text == null) {
            scan.cancel();
        } else {
            scan.e(new q0.a_2(new q0.a_2.Source(new W.f6(text))));
        }
        return scan;
    }
}
