// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package F0;

import kotlin.jvm.functions.Function1;

/** A success listener that hands the result to a Kotlin function. */
public final class n_2 {
    private final Function1<Object, ?> onSuccess;

    /** The stand-in has a single kind, whatever kind number the caller passes. */
    public n_2(int kind, Function1<Object, ?> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void a(Object result) {
        onSuccess.invoke(result);
    }
}
