// Stand-in for the profile-installer library types, a host library that is not rebuilt.
package x;

/** Supplies a value. */
public interface b {
    Object get();
}
