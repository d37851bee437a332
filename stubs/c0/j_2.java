// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

import java.util.concurrent.Executor;

/** One listener waiting on a task, with the executor it runs on. */
public final class j_2 {
    private final Executor executor;
    private A.j_2 continuation;
    private m_2 continuationTask;
    private F0.n_2 onSuccess;
    private c_2 onFailure;
    private e_2 onCancel;

    /** On success, runs the continuation and gives its task's outcome to continuationTask. */
    public j_2(Executor executor, A.j_2 continuation, m_2 continuationTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.continuationTask = continuationTask;
    }

    public j_2(Executor executor, F0.n_2 onSuccess) {
        this.executor = executor;
        this.onSuccess = onSuccess;
    }

    public j_2(Executor executor, c_2 onFailure) {
        this.executor = executor;
        this.onFailure = onFailure;
    }

    public j_2(Executor executor, e_2 onCancel) {
        this.executor = executor;
        this.onCancel = onCancel;
    }

    /** Called once the task is complete. */
    void run(m_2 task) {
        if (continuation != null) {
            executor.execute(() -> {
                if (task.isSuccessful()) {
                    // The stand-in's continuation answers with a task that is already complete.
                    continuation.a(task.result()).copyTo(continuationTask);
                } else if (task.isCancelled()) {
                    continuationTask.cancel();
                } else {
                    continuationTask.d(task.exception());
                }
            });
        } else if (onSuccess != null) {
            if (task.isSuccessful()) {
                executor.execute(() -> onSuccess.a(task.result()));
            }
        } else if (onFailure != null) {
            if (task.exception() != null) {
                executor.execute(() -> onFailure.b(task.exception()));
            }
        } else if (task.isCancelled()) {
            executor.execute(onCancel::a);
        }
    }
}
