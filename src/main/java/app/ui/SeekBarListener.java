/*
 * Moves a cast session's move tree to the point where the user releases a seek bar. Progress
 * changes and touch starts are ignored.
 */
package app.ui;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CastSession model;

    public SeekBarListener(CastSession castSessionController) {
        this.model = castSessionController;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        CastSession castSessionController = this.model;
        if (castSessionController.canControl()) {
            // A null seek bar falls back to the current node's path length. The value is clamped
            // to 0 through the size of the full path, so progress 12 on a 10-move line goes to
            // move 10, and the tree then follows that many steps of the full path.
            int i = seekBar != null ? seekBar.getProgress() : GameTree.pathTo(castSessionController.moveTree.current).size();
            GameTree gameTree = castSessionController.moveTree;
            int coerceIn = RangesKt.coerceIn(i, 0, gameTree.fullPath().size());
            gameTree.goToPath(CollectionsKt.take(gameTree.fullPath(), coerceIn));
            castSessionController.scheduleRefresh(0L);
            castSessionController.refreshControls(true);
        }
    }
}
