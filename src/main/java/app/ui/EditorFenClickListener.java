/*
 * Click handler for two FEN actions on a BoardView. Variant 0 opens the load-FEN dialog, and any
 * other variant shares the board's current FEN as plain text through the system chooser.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.andromeda1957.chessnative.MainActivity;

public final class EditorFenClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final BoardView boardView;
    public final int variant;

    public EditorFenClickListener(MainActivity activity, BoardView boardView, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.boardView = boardView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ScreenViews.showLoadFenDialog(this.activity, this.boardView);
                break;
            default:
                // ACTION_SEND with type text/plain offers the FEN to any app that accepts text.
                // currentFen is read at click time, so the shared text matches the board as it
                // stands then.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "Nova board position");
                intent.putExtra("android.intent.extra.TEXT", this.boardView.currentFen());
                Intent chooser = Intent.createChooser(intent, "Share FEN");
                MainActivity activity = this.activity;
                activity.startActivity(chooser);
                break;
        }
    }
}
