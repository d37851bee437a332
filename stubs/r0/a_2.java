// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package r0;

/** The scanner options; the app asks for QR codes only (256). */
public final class a_2 {
    public a_2(int barcodeFormats) {
    }
}
