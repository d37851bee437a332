package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import java.util.List;

/**
 * Engine analysis result for one generation. Kind 0 handles the line list, and every other kind
 * handles an error message.
 */
public final class AnalysisCallback implements B0.b {
    public final int kind;
    public final MainActivity activity;
    public final int generation;
    public final CastSessionController model;

    public AnalysisCallback(MainActivity activity, int i, CastSessionController castSessionController, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.generation = i;
        this.model = castSessionController;
    }

    @Override
    public final Object c(Object obj) {
        v0.d_2 handledResult = v0.d_2.c;
        final MainActivity mainActivity = this.activity;
        final int i = this.generation;
        CastSessionController castSessionController = this.model;
        switch (this.kind) {
            case 0:
                List lines = (List) obj;
                C0.a_2.e(lines, "lines");
                // Ignored unless the screen is still current and the controller can still control.
                if (mainActivity.isCurrentGeneration(i) && castSessionController.canControl()) {
                    castSessionController.evalLines = lines;
                    castSessionController.updateEvalPanel(null);
                    castSessionController.updateEngineButton(false);
                }
                return handledResult;
            default:
                String error = (String) obj;
                C0.a_2.e(error, "message");
                if (mainActivity.isCurrentGeneration(i) && castSessionController.canControl()) {
                    // An error turns evaluation off and replaces the lines, so the panel shows the
                    // message.
                    castSessionController.evalEnabled = false;
                    castSessionController.evalLines = w0.p.a;
                    castSessionController.updateEvalPanel(error);
                    castSessionController.updateEngineButton(false);
                }
                return handledResult;
        }
    }
}
