/*
 * Holds one client reference, set once at construction and never changed.
 */
package wrapper;

import A.j_2;

public final class ClientHolder {
    public final j_2 client;

    public ClientHolder(j_2 client) {
        this.client = client;
    }
}
