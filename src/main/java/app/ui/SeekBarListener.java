package app.ui;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final CastSessionController model;

    public SeekBarListener(CastSessionController castSessionController) {
        this.model = castSessionController;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only the release of a drag moves the game. Per-step progress changes are ignored, so a drag
     * makes one jump and one refresh.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        CastSessionController castSessionController = this.model;
        if (castSessionController.canControl()) {
            // With no SeekBar, the current move index is used instead.
            int i = seekBar != null ? seekBar.getProgress() : castSessionController.moveTree.current.moveIndex;
            GameTree gameTree = castSessionController.moveTree;
            int coerceIn = W.l_2.b(i, 0, gameTree.mainLineIndices().size());
            gameTree.goToPath(w0.h_2.m(gameTree.mainLineIndices(), coerceIn));
            castSessionController.scheduleRefresh(0L);
            castSessionController.refreshControls(true);
        }
    }
}
