// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

/** A cancel listener. */
public interface e_2 {
    void a();
}
