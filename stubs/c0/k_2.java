// Stand-in for the Google Play services code scanner, a host service that is not rebuilt.
package c0;

import java.util.ArrayDeque;

/** The listeners waiting on a task. */
public final class k_2 {
    private final ArrayDeque<j_2> entries = new ArrayDeque<>();

    public void a(j_2 entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /** Takes each waiting entry off the queue and runs it for the completed task. */
    void run(m_2 task) {
        while (true) {
            j_2 entry;
            synchronized (entries) {
                entry = entries.poll();
            }
            if (entry == null) {
                return;
            }
            entry.run(task);
        }
    }
}
