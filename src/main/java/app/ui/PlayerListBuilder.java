/*
 * Fills a SettingsPanel with player filter options. First comes an "All players" row that shows
 * the shared total and is highlighted when selected is true. Then comes one row per object in the
 * players array, highlighted when its key equals selectedKey. Tapping "All players" runs
 * ActivityAction mode 9 with filterName. Tapping an entry runs ConfigAction mode 11 with
 * filterName and that entry's key. Any exception from reading the JSON is rethrown unchanged
 * instead of being wrapped.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.widget.FrameLayout;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerListBuilder implements Function1 {

    public final MainActivity activity;

    public final boolean selected;

    /**
     * A shared mutable total that is read when invoke runs rather than at construction, so later
     * changes to it show up in the next build of the panel.
     */
    public final Ref.IntRef summary;

    public final JSONArray players;
    public final String selectedKey;
    public final String filterName;

    public PlayerListBuilder(MainActivity mainActivity, boolean z, Ref.IntRef intRef, JSONArray jSONArray, String str, String str2) {
        this.activity = mainActivity;
        this.selected = z;
        this.summary = intRef;
        this.players = jSONArray;
        this.selectedKey = str;
        this.filterName = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            SettingsPanel settingsPanel = (SettingsPanel) obj;
            Intrinsics.checkNotNullParameter(settingsPanel, "");
            boolean z = this.selected;
            int i = z ? Palette.accent : Palette.textDim;
            MainActivity mainActivity = this.activity;
            FrameLayout frameLayoutCreateIconBadge = ScreenViews.createIconBadge(mainActivity, R.drawable.ic_player, i);
            int i2 = this.summary.element;
            // Chooses singular or plural: a total of 1 gives "1 player", and 0 or 3 give "0
            // players" and "3 players".
            String str = i2 + " player" + (i2 == 1 ? "" : "s");
            ActivityAction activityAction = new ActivityAction(mainActivity, this.filterName, 9);
            SettingsPanel.addOptionRow(settingsPanel, frameLayoutCreateIconBadge, "All players", str, z, activityAction, 16);
            JSONArray jSONArray = this.players;
            int length = jSONArray.length();
            for (int i3 = 0; i3 < length; i3++) {
                // getJSONObject throws JSONException if an entry is not an object. A missing key
                // reads as an empty string and a missing count as 0.
                JSONObject jSONObject = jSONArray.getJSONObject(i3);
                String strOptString = jSONObject.optString("key");
                int iOptInt = jSONObject.optInt("count");
                String str2 = this.selectedKey;
                FrameLayout frameLayoutCreateIconBadge2 = ScreenViews.createIconBadge(mainActivity, R.drawable.ic_filter, Intrinsics.areEqual(strOptString, str2) ? Palette.accent : Palette.textDim);
                String strOptString2 = jSONObject.optString("label");
                // A blank or absent label falls back to the key. With an empty key as well, the
                // row title is empty.
                if (StringsKt.isBlank(strOptString2)) {
                    strOptString2 = strOptString;
                }
                Intrinsics.checkNotNullExpressionValue(strOptString2, "ifBlank(...)");
                String str3 = iOptInt + " player" + (iOptInt == 1 ? "" : "s");
                boolean zA = Intrinsics.areEqual(strOptString, str2);
                ConfigAction configAction = new ConfigAction(mainActivity, this.filterName, strOptString, 11);
                SettingsPanel.addOptionRow(settingsPanel, frameLayoutCreateIconBadge2, strOptString2, str3, zA, configAction, 16);
            }
            return Unit.INSTANCE;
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
