/*
 * Lists the three main tabs as enum values: GAME, EXPLORER and MOVES.
 */
package app.ui;

public enum MainTab {
    GAME,
    EXPLORER,
    MOVES
}
