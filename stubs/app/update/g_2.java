// Stand-in for the profile-installer library types, a host library that is not rebuilt.
package app.update;

import java.io.Serializable;

/** Receives the profile installer's diagnostics and results. */
public interface g_2 {
    /** The profile is compressed. */
    void a();

    void e(int code, Serializable data);
}
