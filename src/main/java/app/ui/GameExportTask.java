/*
 * Three export actions on a game JSONObject, chosen by variant. Variant 0 shares the game through
 * ScreenViews.shareGame, variant 1 shares its PGN text through the system share sheet, and any
 * other value passes the same activity and game to ScreenViews.downloadUpdate.
 */
package app.ui;

import android.content.Intent;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class GameExportTask implements Function0 {
    public final int variant;
    public final MainActivity activity;
    public final JSONObject game;

    public GameExportTask(int variant, MainActivity activity, JSONObject game) {
        this.variant = variant;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ScreenViews.shareGame(this.activity, this.game);
                return Unit.INSTANCE;
            case 1:
                MainActivity activity = this.activity;
                JSONObject game = this.game;
                String pgn = game.optString("pgn");
                // Without PGN text, this falls back to the same share that variant 0 performs.
                if (StringsKt.isBlank(pgn)) {
                    ScreenViews.shareGame(activity, game);
                } else {
                    // Missing names default to White and Black. For example, display_white A and
                    // display_black B give the subject A vs B PGN, and a game with neither gives
                    // White vs Black PGN.
                    String title = game.optString("display_white", "White") + " vs " + game.optString("display_black", "Black");
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.SUBJECT", title + " PGN");
                    intent.putExtra("android.intent.extra.TEXT", pgn);
                    activity.startActivity(Intent.createChooser(intent, "Share PGN"));
                }
                return Unit.INSTANCE;
            default:
                ScreenViews.downloadUpdate(this.activity, this.game);
                return Unit.INSTANCE;
        }
    }
}
