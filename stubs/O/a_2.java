// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package O;

import java.util.List;

/** A request for modules. */
public final class a_2 {
    public final List<I.j_2> a;

    private a_2(List<I.j_2> modules) {
        this.a = modules;
    }

    public static a_2 a(List<I.j_2> modules, boolean urgent) {
        return new a_2(modules);
    }
}
