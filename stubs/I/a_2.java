// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package I;

/** Client options. */
public final class a_2 {
}
