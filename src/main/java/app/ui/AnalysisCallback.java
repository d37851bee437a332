/*
 * Delivers engine analysis, or an analysis error, into a cast session controller. The kind given
 * at construction picks the branch: 0 expects a list of lines, and any other value expects an
 * error message. Both branches act only when the activity still reports the stored generation as
 * current and the controller can control the session. A callback from an older generation
 * therefore leaves the panel untouched.
 */
package app.ui;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;

import java.util.List;

public final class AnalysisCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final int generation;
    public final CastSession model;

    public AnalysisCallback(MainActivity activity, int i, CastSession castSessionController, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.generation = i;
        this.model = castSessionController;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit handledResult = Unit.INSTANCE;
        final MainActivity mainActivity = this.activity;
        final int i = this.generation;
        CastSession castSessionController = this.model;
        switch (this.kind) {
            case 0:
                List lines = (List) obj;
                Intrinsics.checkNotNullParameter(lines, "lines");
                if (mainActivity.isCurrentGeneration(i) && castSessionController.canControl()) {
                    // Success replaces evalLines before the panel is redrawn with a null error, so
                    // the panel shows the new lines rather than a message.
                    castSessionController.evalLines = lines;
                    castSessionController.updateEvalPanel(null);
                    castSessionController.updateEngineButton(false);
                }
                return handledResult;
            default:
                String error = (String) obj;
                Intrinsics.checkNotNullParameter(error, "message");
                if (mainActivity.isCurrentGeneration(i) && castSessionController.canControl()) {
                    // Errors also switch evaluation off and empty the lines, so the panel shows
                    // the message instead of stale analysis.
                    castSessionController.evalEnabled = false;
                    castSessionController.evalLines = EmptyList.INSTANCE;
                    castSessionController.updateEvalPanel(error);
                    castSessionController.updateEngineButton(false);
                }
                return handledResult;
        }
    }
}
