// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package K;

public final class r_2 {
    /** Throws NullPointerException with the message when the value is null. */
    public static void e(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
