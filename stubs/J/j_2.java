// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package J;

/** Builds a Play services call. */
public final class j_2 {
    public H.c_2[] a;
    public boolean b;
    public int c;
    public O.f_2 d;

    public O.f_2 a() {
        return d;
    }
}
