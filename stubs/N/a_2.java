// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package N;

/** The module availability response. The stand-in's module is always there, so nothing reads it. */
public final class a_2 {
    public a_2(int status, boolean available) {
    }
}
