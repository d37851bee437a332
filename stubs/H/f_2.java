// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package H;

/** The Play services availability helper; only its instance is read. */
public final class f_2 {
    public static final f_2 b = new f_2();
}
