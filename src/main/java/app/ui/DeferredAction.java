/*
 * Wraps one of two no-argument actions, and the constructor fixes which one. The CastSession
 * constructor sets kind 0, which runs after a send has finished. The MainActivity constructor sets
 * kind 1, which opens the game search screen with the stored text and position.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;

public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object target;
    public final String text;
    public final int position;

    public DeferredAction(MainActivity mainActivity, String title, int authMode) {
        this.kind = 1;
        this.target = mainActivity;
        this.text = title;
        this.position = authMode;
    }

    @Override
    public final Object invoke() {
        Unit handledResult = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                CastSession castSessionController = (CastSession) this.target;
                // sending is cleared before the check, whether or not a resync follows.
                castSessionController.sending = false;
                // Resyncs when a jump was queued or the controller has moved since the send.
                // Moving means ply differs from the stored position, or the path indices joined
                // with commas differ from the stored text; for example [0, 2, 1] gives "0,2,1",
                // and limit -1 means the join is never truncated.
                if (castSessionController.canControl() && (castSessionController.jumpQueued || castSessionController.ply != this.position || !Intrinsics.areEqual(CollectionsKt.joinToString(castSessionController.pathIndices, ",", "", "", -1, "...", null), this.text))) {
                    // The queued flag is cleared before syncPosition runs, so the queued jump is
                    // served by this one resync.
                    castSessionController.jumpQueued = false;
                    castSessionController.syncPosition();
                }
                return handledResult;
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                String str = this.text;
                int i = this.position;
                ScreenViews.showGameSearch(mainActivity, str, i);
                return handledResult;
        }
    }

    public DeferredAction(CastSession castSessionController, int position, String text) {
        this.kind = 0;
        this.target = castSessionController;
        this.position = position;
        this.text = text;
    }
}
