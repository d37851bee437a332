// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package H;

import java.util.concurrent.atomic.AtomicBoolean;

public final class g_2 {
    public static final AtomicBoolean a = new AtomicBoolean();
}
