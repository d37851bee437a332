// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package k0;

/** A scanner error with its code; the app shows only the message. */
public final class a_2 extends Exception {
    public a_2(String message, int errorCode) {
        super(message);
    }
}
