// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

/** A failure listener. */
public interface c_2 {
    void b(Exception exception);
}
