// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package O;

/** The "are these modules available" call. */
public final class f_2 {
    public f_2(h_2 client, a_2 request, int kind) {
    }
}
