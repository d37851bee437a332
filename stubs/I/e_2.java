// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package I;

/** Client settings; only the default is used. */
public final class e_2 {
    public static final e_2 b = new e_2();
}
