package app.ui;

import android.widget.FrameLayout;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerListBuilder implements B0.b {

    public final MainActivity activity;

    public final boolean selected;

    public final C0.d_2 summary;

    public final JSONArray players;
    public final String selectedKey;
    public final String filterName;

    public PlayerListBuilder(MainActivity mainActivity, boolean z, C0.d_2 intRef, JSONArray jSONArray, String str, String str2) {
        this.activity = mainActivity;
        this.selected = z;
        this.summary = intRef;
        this.players = jSONArray;
        this.selectedKey = str;
        this.filterName = str2;
    }

    @Override
    public final Object c(Object obj) {
        try {
            SettingsPanel settingsPanel = (SettingsPanel) obj;
            C0.a_2.e(settingsPanel, "");
            boolean z = this.selected;
            int i = z ? Palette.accent : Palette.textDim;
            MainActivity mainActivity = this.activity;
            FrameLayout frameLayoutCreateIconBadge = ScreenViews.createIconBadge(mainActivity, R.drawable.ic_player, i);
            int i2 = this.summary.a;
            String str = i2 + " player" + (i2 == 1 ? "" : "");
            ActivityAction activityAction = new ActivityAction(mainActivity, this.filterName, 9);
            SettingsPanel.addIconRow(settingsPanel, frameLayoutCreateIconBadge, "All players", str, z, activityAction, 16);
            JSONArray jSONArray = this.players;
            int length = jSONArray.length();
            for (int i3 = 0; i3 < length; i3++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i3);
                String strOptString = jSONObject.optString("key");
                int iOptInt = jSONObject.optInt("count");
                String str2 = this.selectedKey;
                FrameLayout frameLayoutCreateIconBadge2 = ScreenViews.createIconBadge(mainActivity, R.drawable.ic_filter, C0.a_2.a(strOptString, str2) ? Palette.accent : Palette.textDim);
                String strOptString2 = jSONObject.optString("label");
                if (F0.e_2.m(strOptString2)) {
                    strOptString2 = strOptString;
                }
                C0.a_2.d(strOptString2, "ifBlank(...)");
                String str3 = iOptInt + " player" + (iOptInt == 1 ? "" : "");
                boolean zA = C0.a_2.a(strOptString, str2);
                ConfigAction configAction = new ConfigAction(mainActivity, this.filterName, strOptString, 11);
                SettingsPanel.addIconRow(settingsPanel, frameLayoutCreateIconBadge2, strOptString2, str3, zA, configAction, 16);
            }
            return v0.d_2.c;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
