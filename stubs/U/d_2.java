// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package U;

/** The module-install feature. */
public final class d_2 {
    public static final H.c_2 c = new H.c_2();
}
