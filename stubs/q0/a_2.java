// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package q0;

/** A scanned barcode: a.b.c is its raw text. */
public final class a_2 {
    public final Source a;

    public a_2(Source a) {
        this.a = a;
    }

    /** Where the barcode was read from. */
    public static final class Source {
        public final W.f6 b;

        public Source(W.f6 b) {
            this.b = b;
        }
    }
}
