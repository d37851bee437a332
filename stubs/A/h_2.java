// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package A;

/** The module-install API key. */
public final class h_2 {
}
