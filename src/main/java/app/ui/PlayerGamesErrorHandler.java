/*
 * Shows a player-games request failure. If the activity still reports the captured generation as
 * current, it clears the content area, then rebuilds the back header and search form from the
 * stored query fields, and shows the error text on top.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;

public final class PlayerGamesErrorHandler implements Function1 {
    public final MainActivity activity;
    public final int generation;
    public final String whitePlayer;
    public final String blackPlayer;
    public final String eventName;
    public final String siteName;
    public final Function0 onDone;

    /**
     * The action comes before the activity in the argument list; the fields are assigned by name,
     * so the order does not matter.
     */
    public PlayerGamesErrorHandler(int i, Function0 action, MainActivity mainActivity, String str, String str2, String str3, String str4) {
        this.activity = mainActivity;
        this.generation = i;
        this.whitePlayer = str;
        this.blackPlayer = str2;
        this.eventName = str3;
        this.siteName = str4;
        this.onDone = action;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "error");
        MainActivity mainActivity = this.activity;
        // A response whose generation is no longer current leaves the screen as it is.
        if (mainActivity.isCurrentGeneration(this.generation)) {
            mainActivity.getContentLayout().removeAllViews();
            // The back header's action wraps onDone, the same action given to the search form.
            ScreenViews.addBackHeader(mainActivity, "Players", new ActionCallback(this.onDone, 2));
            ScreenViews.addPlayerGamesSearch(mainActivity, this.whitePlayer, this.blackPlayer, this.eventName, this.siteName, this.onDone);
            mainActivity.showInfo(str);
        }
        return Unit.INSTANCE;
    }
}
