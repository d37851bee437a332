package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

/**
 * Handles a successful game removal. It shows a short toast (0 is Toast.LENGTH_SHORT) and then
 * reloads the collection screen with the stored page, name, URL, token and query. The response body
 * is not otherwise read.
 */
public final class GameRemovedCallback implements Function1 {
    public final int page;
    public final MainActivity activity;
    public final String collectionName;
    public final String url;
    public final String token;
    public final String query;

    public GameRemovedCallback(int page, MainActivity activity, String collectionName, String url, String token, String query) {
        this.activity = activity;
        this.collectionName = collectionName;
        this.url = url;
        this.token = token;
        this.page = page;
        this.query = query;
    }

    @Override
    public final Object invoke(Object response) {
        Intrinsics.checkNotNullParameter((JSONObject) response, "it");
        MainActivity mainActivity = this.activity;
        Toast.makeText(mainActivity, "Game removed.", 0).show();
        ScreenViews.showCollection(this.page, mainActivity, this.collectionName, this.url, this.token, this.query);
        return Unit.INSTANCE;
    }
}
