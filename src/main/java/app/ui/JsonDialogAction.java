package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class JsonDialogAction implements B0.a_2 {
    public final int mode;

    public final MainActivity activity;

    public final JSONObject payload;

    public final String playerId;
    public final String playerName;

    public JsonDialogAction(MainActivity mainActivity, JSONObject jSONObject, String str, String str2, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.payload = jSONObject;
        this.playerId = str;
        this.playerName = str2;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0:
                ScreenViews.showPlayerProfile(this.activity, this.payload, this.playerId, this.playerName);
                return v0.d_2.c;
            default:
                ScreenViews.showPlayerProfile(this.activity, this.payload, this.playerId, this.playerName);
                return v0.d_2.c;
        }
    }
}
