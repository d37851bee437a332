/*
 * Shows a successful player-games search. If the captured generation is still current, it rebuilds
 * the Players back header and the search form with the same query fields, then lists the results.
 * The result list gets a PendingAction that carries the query and depth, and an OpenRemoteCallback
 * for opening an entry.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class PlayerGamesHandler implements Function1 {
    public final MainActivity activity;
    public final int generation;
    public final String whitePlayer;
    public final String blackPlayer;
    public final String eventName;
    public final String siteName;
    public final Function0 onDone;
    /**
     * Not used for drawing here; it is only passed into the PendingAction given to the result
     * list.
     */
    public final int depth;

    public PlayerGamesHandler(MainActivity mainActivity, int i, String str, String str2, String str3, String str4, Function0 action, int i2) {
        this.activity = mainActivity;
        this.generation = i;
        this.whitePlayer = str;
        this.blackPlayer = str2;
        this.eventName = str3;
        this.siteName = str4;
        this.onDone = action;
        this.depth = i2;
    }

    @Override
    public final Object invoke(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        Intrinsics.checkNotNullParameter(jSONObject, "json");
        MainActivity mainActivity = this.activity;
        // The header, form and results are rebuilt only for the current generation; an older
        // response does nothing.
        if (mainActivity.isCurrentGeneration(this.generation)) {
            mainActivity.getContentLayout().removeAllViews();
            ScreenViews.addBackHeader(mainActivity, "Players", new ActionCallback(this.onDone, 3));
            ScreenViews.addPlayerGamesSearch(mainActivity, this.whitePlayer, this.blackPlayer, this.eventName, this.siteName, this.onDone);
            ScreenViews.showGameResults(mainActivity, jSONObject, new PendingAction(mainActivity, this.whitePlayer, this.blackPlayer, this.eventName, this.siteName, this.depth, this.onDone, 2), new OpenRemoteCallback(mainActivity, this.whitePlayer, this.blackPlayer, this.eventName, this.siteName, this.onDone, 1));
        }
        return Unit.INSTANCE;
    }
}
