// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package J;

import java.util.concurrent.Executor;

/** An executor that hands each command to the one it wraps. */
public final class l_2 implements Executor {
    private final Executor executor;

    /** The stand-in has a single kind, whatever kind number the caller passes. */
    public l_2(int kind, Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
