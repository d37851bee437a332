// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

/**
 * A task: it completes once, with a result, an exception or a cancel, and then runs the
 * listeners queued in b_2, each through its own executor, once.
 */
public final class m_2 {
    public final k_2 b_2 = new k_2();

    private boolean complete;
    private boolean cancelled;
    private Object result;
    private Exception exception;

    /** Fails the task. */
    public void d(Exception exception) {
        finish(null, exception, false);
    }

    /** Completes the task with a result. */
    public void e(Object result) {
        finish(result, null, false);
    }

    public void cancel() {
        finish(null, null, true);
    }

    /** Runs the queued listeners if the task is complete. */
    public void i() {
        if (isComplete()) {
            b_2.run(this);
        }
    }

    private void finish(Object result, Exception exception, boolean cancelled) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.cancelled = cancelled;
        }
        b_2.run(this);
    }

    synchronized boolean isComplete() {
        return complete;
    }

    synchronized boolean isSuccessful() {
        return complete && !cancelled && exception == null;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    synchronized Object result() {
        return result;
    }

    synchronized Exception exception() {
        return exception;
    }

    /** Gives target the same outcome as this task, which must be complete. */
    void copyTo(m_2 target) {
        if (!isComplete()) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (isCancelled()) {
            target.cancel();
        } else if (exception() != null) {
            target.d(exception());
        } else {
            target.e(result());
        }
    }
}
