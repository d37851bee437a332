// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package W;

/** The barcode's content; c is the raw value. */
public final class f6 {
    public final String c;

    public f6(String c) {
        this.c = c;
    }
}
