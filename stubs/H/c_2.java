// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package H;

/** A Play services feature. */
public final class c_2 {
}
