/*
 * Two board interaction modes: playing moves or editing a position.
 */
package app.ui;

public enum BoardMode {
    PLAY,
    EDIT
}
