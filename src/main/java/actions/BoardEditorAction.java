/*
 * A one-argument callback whose kind field picks the branch: kind 3 inverts the board's
 * orientation, while any other kind repaints every child of every tray, highlighting only the
 * child passed in as the argument.
 */
package actions;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.ui.BoardView;
import app.ui.Palette;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 2 (target: the editor's piece trays) marks the tapped tray item across both trays; kind 3
 * (target: the board) flips the board.
 */
public final class BoardEditorAction implements Function1 {
    public final int kind;
    public final Object target;

    public BoardEditorAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        if (this.kind == 3) {
            BoardView board = (BoardView) this.target;
            board.setOrientation(!board.flipped);
        } else {
            for (Object tray : (ArrayList<?>) this.target) {
                ViewGroup group = (ViewGroup) tray;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View item = group.getChildAt(i);
                    // The comparison is by identity, so only the tapped child gets the faint
                    // accent. Every other child is reset to transparent, which clears an earlier
                    // highlight in either tray.
                    item.setBackgroundColor(item == value ? Palette.accentFaint : Color.TRANSPARENT);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
