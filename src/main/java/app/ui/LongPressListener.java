/*
 * Long-press handler for a GameScreen's navigation controls. It moves the game's current node
 * through the move tree and then refreshes the screen with updatePosition(null, null).
 */
package app.ui;

import android.view.View;

/**
 * Kind 0 advances until game.stepForward() returns false, and any other kind walks back to the root.
 * It returns false, leaving the event unconsumed, when there is nowhere to go.
 */
final public class LongPressListener implements View.OnLongClickListener {
    private final int kind;
    private final GameScreen screen;

    public LongPressListener (final  GameScreen screen, final int kind) {
        this.kind = kind;
        this.screen = screen;

    }

    @Override
    public final boolean onLongClick(final View v) {
        switch (this.kind) {
            case 0:

                final GameScreen gameScreen5 = this.screen;
                boolean b;
                // stepForward is called only when the node has children; the empty loop body
                // repeats it until it reports no further move.
                if (!gameScreen5.game.current.children.isEmpty()) {
                    while (gameScreen5.game.stepForward()) {
                    }
                    gameScreen5.updatePosition(null, null);
                    b = true;
                } else {
                    b = false;
                }
                return b;
            default:
                final GameScreen gameScreen2 = this.screen;
                if (!gameScreen2.game.current.isRoot()) {
                    // Each pass moves current up to its parent; once the parent is null, current
                    // is the root, so the screen refreshes and true is returned. From a node three
                    // moves deep, three passes move up and a fourth finds no parent.
                    while (true) {
                        MoveNode parent = gameScreen2.game.current;
                        parent = parent.parent;
                        if (parent == null) {
                            gameScreen2.updatePosition(null, null);
                            return true;
                        }
                        gameScreen2.game.current = parent;

                    }
                }
                return false;
        }
    }

}
