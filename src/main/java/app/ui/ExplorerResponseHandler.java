/*
 * Receives the reply to an explorer request for a GameScreen: variant 0 handles a JSON result, and
 * any other variant handles an error message. Both branches first check two things: the activity
 * still reports the generation captured with the request, and the current node's FEN equals the
 * requested one. A late reply therefore never overwrites the panel for a different position.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ExplorerResponseHandler implements Function1 {
    public final int variant;
    public final MainActivity activity;
    public final int generation;
    public final GameScreen screen;
    public final String fen;

    public ExplorerResponseHandler(MainActivity activity, int generation, GameScreen screen, String fen, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.generation = generation;
        this.screen = screen;
        this.fen = fen;
    }

    // Results are applied only while the request is current and the board still shows the requested position.
    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                JSONObject json = (JSONObject) obj;
                if (this.activity.isCurrentGeneration(this.generation)) {
                    GameScreen gameScreen = this.screen;
                    if (Intrinsics.areEqual(gameScreen.game.current.position.toFen(), this.fen)) {
                        // Only results that pass both checks are stored in explorerCache under the
                        // FEN before the panel is filled. A stale reply is neither cached nor
                        // shown.
                        gameScreen.explorerCache.put(this.fen, json);
                        gameScreen.populateExplorer(json);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                String message = (String) obj;
                MainActivity activity = this.activity;
                if (activity.isCurrentGeneration(this.generation) && Intrinsics.areEqual(this.screen.game.current.position.toFen(), this.fen)) {
                    GameScreen gameScreen = this.screen;
                    ViewGroup viewGroup = gameScreen.explorerContent;
                    // The panel is cleared and replaced with a single magenta error label, padded
                    // 2dp left and right and 8dp top and bottom.
                    viewGroup.removeAllViews();
                    ViewGroup content = gameScreen.explorerContent;
                    TextView label = new TextView(activity);
                    label.setText(message);
                    label.setTextColor(Palette.magenta);
                    label.setTextSize(13.0f);
                    label.setPadding(activity.dp(2), activity.dp(8), activity.dp(2), activity.dp(8));
                    content.addView(label);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
