/*
 * A deferred action that opens a player's profile screen with the payload, player id and name
 * captured at construction. Both switch branches make the same call with the same arguments, so
 * the mode does not change the result.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class PlayerProfileAction implements Function0 {
    public final int mode;

    public final MainActivity activity;

    public final JSONObject payload;

    public final String playerId;
    public final String playerName;

    public PlayerProfileAction(MainActivity mainActivity, JSONObject jSONObject, String str, String str2, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.payload = jSONObject;
        this.playerId = str;
        this.playerName = str2;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ScreenViews.showPlayerProfile(this.activity, this.payload, this.playerId, this.playerName);
                return Unit.INSTANCE;
            default:
                ScreenViews.showPlayerProfile(this.activity, this.payload, this.playerId, this.playerName);
                return Unit.INSTANCE;
        }
    }
}
