/*
 * Handles two follow-up actions chosen by kind. Kind 0 opens the phone cast remote after the
 * desktop has accepted a game. Any other kind opens a player's games at a chosen index. What side,
 * gameData and game hold depends on kind, so each branch casts them as needed. A failure while
 * opening the remote is logged and shown as a desktop message instead of propagating.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.andromeda1957.chessnative.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenRemoteCallback implements Function1 {
  public final int kind;

  public final MainActivity activity;
  public final String deviceId;
  public final String side;
  public final Object gameData;
  public final Object game;
  public final Function0 listener;

  public OpenRemoteCallback(MainActivity activity, String deviceId, String side, Object gameData, Object game, Function0 listener, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.deviceId = deviceId;
    this.side = side;
    this.gameData = gameData;
    this.game = game;
    this.listener = listener;
  }

  @Override
  public final Object invoke(Object value) {
    switch (kind) {
      case 0: {
        String targetUrl = side;
        JSONObject game = (JSONObject) gameData;
        GameTree tree = (GameTree) this.game;
        Function0 origin = listener;
        JSONObject response = (JSONObject) value;
        MainActivity host = activity;
        String pid = deviceId;
        // The session id is recorded before the remote is built, so it stays set even if opening
        // the remote fails.
        ScreenViews.setCastSession(host, pid);
        try {
          int successUrl = 0;
          {
            JSONArray arr = response.optJSONArray("studied_urls");
            // A missing studied_urls array counts as zero studied items.
            if (arr != null) {
              successUrl = arr.length();
            }
            int studiedCount = (int) successUrl;
            JSONArray arr2 = response.optJSONArray("studied_urls");
            List<String> studiedUrls = ScreenViews.parseStringList((JSONArray) arr2);
            // Version defaults to 0 when the response lacks it.
            int version = response.optInt("version", 0);
            ScreenViews.showCastRemote(host, (String) pid, (String) targetUrl, (JSONObject) game, (GameTree) tree, origin, false, (int) studiedCount, studiedUrls, (int) version);
          }
        } catch (Exception ex) {
          String detail = ex.getMessage();
          // An exception without a message is logged as 'Unknown error.'
          if (detail == null) detail = "Unknown error.";
          host.logEvent("CAST", "Failed to open cast remote: " + detail);
          ScreenViews.showCastDesktop((MainActivity) host, "Desktop received the game, but the phone remote could not open.");
        }
        return Unit.INSTANCE;
      }
      default: {
        // The callback value is a numeric index; the string fields are passed on unchanged.
        int index = ((Number) value).intValue();
        ScreenViews.showPlayerGames((int) index, listener, this.activity, this.deviceId, this.side, (String) this.gameData, (String) this.game);
        return Unit.INSTANCE;
      }
    }
  }
}
