// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package I;

/** An optional Play services module. */
public final class j_2 {
}
