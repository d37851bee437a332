package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

/**
 * Handles a successful game removal. It shows a short toast (0 is Toast.LENGTH_SHORT) and then
 * reloads the collection screen with the stored flags, token, name, URL and tag. The response body
 * is not otherwise read.
 */
public final class GameRemovedCallback implements Function1 {
    public final int flags;
    public final MainActivity activity;
    public final String accessToken;
    public final String collectionName;
    public final String apiUrl;
    public final String screenTag;

    public GameRemovedCallback(int flags, MainActivity activity, String accessToken, String collectionName, String apiUrl, String screenTag) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.collectionName = collectionName;
        this.apiUrl = apiUrl;
        this.flags = flags;
        this.screenTag = screenTag;
    }

    @Override
    public final Object invoke(Object response) {
        Intrinsics.checkNotNullParameter((JSONObject) response, "it");
        MainActivity mainActivity = this.activity;
        Toast.makeText(mainActivity, "Game removed.", 0).show();
        ScreenViews.showCollection(this.flags, mainActivity, this.accessToken, this.collectionName, this.apiUrl, this.screenTag);
        return Unit.INSTANCE;
    }
}
