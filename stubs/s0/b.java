// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package s0;

/** The scanner's optional module. */
public final class b {
    public static final I.j_2 a = new I.j_2();
}
