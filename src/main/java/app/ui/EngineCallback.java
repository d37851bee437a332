/*
 * Handles results delivered as one-argument callbacks, chosen by kind. Kind 0 applies a list of
 * engine lines to a GameScreen, and kind 1 shows an engine error there and turns analysis off. Any
 * other kind records a jump ply on a CastSession after a resync reply. For both GameScreen kinds,
 * the stored number is first checked with activity.isCurrentGeneration, and a result that fails
 * the check changes nothing.
 */
package app.ui;

import kotlin.text.StringsKt;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

final public class EngineCallback implements Function1 {
    private final int kind;
    private final Object screen;
    /**
     * Used as a generation number for kinds 0 and 1, and as the ply written to lastJumpPly for the
     * other kinds.
     */
    private final int ply;

    public EngineCallback(final Object screen, final int ply, final int kind) {
        this.kind = kind;
        this.screen = screen;
        this.ply = ply;

    }


    // ---- Engine callback ----
    @Override
    public final Object invoke(final Object p1) {
            switch (this.kind) {
                case 1:
                    final String message = (String) p1;
                    Intrinsics.checkNotNullParameter(message, "message");
                    final GameScreen gameScreen1 = (GameScreen) this.screen;
                    if (gameScreen1.activity.isCurrentGeneration(this.ply)) {
                        gameScreen1.engineEnabled = false;
                        // Turns the engine off, drops its lines and centres the eval bar at 0.5
                        // before the message is shown.
                        gameScreen1.engineLines = EmptyList.INSTANCE;
                        final EvalBarView evalBar = gameScreen1.evalBar;
                        if (evalBar == null) {
                            // The evalBar field is set after construction; reading it while unset
                            // throws UninitializedPropertyAccessException here.
                            Intrinsics.throwUninitializedPropertyAccessException("evalBar");
                            throw null;
                        }
                        evalBar.fraction = 0.5f;
                        evalBar.invalidate();
                        String display = message;
                        // Matching ignores case and the first match wins, so a message that
                        // contains both "UCI startup" and "blocked" shows the runtime text; a
                        // message that matches none is shown as it arrived.
                        if (StringsKt.contains(message, "UCI startup", true)) {
                            display = "Stockfish unavailable on this runtime.";
                        } else if (StringsKt.contains(message, "device ABI", true)) {
                            display = "Stockfish unavailable on this device ABI.";
                        } else if (StringsKt.contains(message, "blocked", true)) {
                            display = "Android blocked Stockfish. Reinstall the latest build.";
                        }
                        gameScreen1.updatePvPanel(display);
                        gameScreen1.updateEngineChip();
                    }
                    return Unit.INSTANCE;
                default:
                    final JSONObject it = (JSONObject) p1;
                    Intrinsics.checkNotNullParameter(it, "it");
                    final CastSession cs = (CastSession) this.screen;
                    cs.lastJumpPly = this.ply;
                    CastSession.postStatus(cs, "Desktop resynced");
                    return Unit.INSTANCE;
                case 0:
                    final List<EvalLine> lines = (List<EvalLine>) p1;
                    Intrinsics.checkNotNullParameter(lines, "lines");
                    final GameScreen gameScreen2 = (GameScreen) this.screen;
                    if (gameScreen2.activity.isCurrentGeneration(this.ply)) {
                        gameScreen2.engineLines = lines;
                        // firstOrNull gives null for an empty list; the stored lines are still
                        // replaced, but the node evaluation and the eval bar keep their old
                        // values.
                        final EvalLine best = (EvalLine) CollectionsKt.firstOrNull(lines);
                        if (best != null) {
                            // The best line's cp and mate go into the current node's whiteEval and
                            // blackEval, and the bar is set from them together with the side to
                            // move.
                            gameScreen2.game.current.whiteEval = best.cp;
                            gameScreen2.game.current.blackEval = best.mate;
                            final EvalBarView evalBar1 = gameScreen2.evalBar;
                            if (evalBar1 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("evalBar");
                                throw null;
                            }
                            evalBar1.setFraction(best.cp, best.mate, gameScreen2.game.current.position.whiteToMove);
                        }
                        gameScreen2.updatePvPanel(null);
                        gameScreen2.updateEngineChip();
                        gameScreen2.populateMoves();
                    }
                    return Unit.INSTANCE;
            }
    }
}
