/*
 * Defers one of two game-list screens until invoked, holding the activity and the three values
 * that are passed unchanged to ScreenViews.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.andromeda1957.chessnative.MainActivity;

public final class MainActivityTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final String text;
    public final String detail;
    public final int depth;

    /**
     * Depth comes first in this constructor but last in both ScreenViews calls.
     */
    public MainActivityTask(int depth, int kind, MainActivity activity, String text, String detail) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
        this.detail = detail;
        this.depth = depth;
    }

    @Override
    public final Object invoke() {
        // Kind 0 shows imported games, and every other value shows annotated games. Both return
        // Unit.INSTANCE.
        switch (kind) {
            case 0:
                ScreenViews.showImportedGames(activity, text, detail, depth);
                return Unit.INSTANCE;
            default:
                ScreenViews.showAnnotatedGames(activity, text, detail, depth);
                return Unit.INSTANCE;
        }
    }
}
