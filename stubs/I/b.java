// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package I;

public final class b {
    /** No options. */
    public static final a_2 a = new a_2();
}
