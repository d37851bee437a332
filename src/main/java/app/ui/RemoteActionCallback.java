/*
 * One-argument callbacks for settings and cast-remote flows, chosen by kind, with the four Object
 * fields read differently for each kind. Kind 0 fills a panel with four sort rows, and kind 1
 * applies a successful cast command response. Kind 2 resyncs a cast session after a reconnect by
 * resending the game, a flip or a position update. Other kinds validate a position setup. The cast
 * branches return early unless the session still allows control or is still active.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class RemoteActionCallback implements Function1 {
  public final int kind;

  public final Object activity;
  public final Object host;
  public final Object name;
  public final Object listener;

  /**
   * Builds kind 3, which reaches the default validation branch.
   */
  public RemoteActionCallback(MainActivity activity, BoardView setup, String name, Function0 listener) {
    this.kind = 3;
    this.activity = activity;
    host = setup;
    this.name = name;
    this.listener = listener;
  }

  @Override
  public final Object invoke(Object value) {
    try {
      switch (kind) {
        case 0: {
          SettingsPanel panel = (SettingsPanel) value;
          // Each row passes its own sort key and label, together with the same four strings taken
          // from name, activity, host and listener.
          ScreenViews.addSettingsRow(panel, "added", "Date Added", (String) name, (String) activity, (String) host, (String) listener);
          ScreenViews.addSettingsRow(panel, "date_asc", "Date Oldest", (String) name, (String) activity, (String) host, (String) listener);
          ScreenViews.addSettingsRow(panel, "date_desc", "Date Newest", (String) name, (String) activity, (String) host, (String) listener);
          ScreenViews.addSettingsRow(panel, "player", "Player A-Z", (String) name, (String) activity, (String) host, (String) listener);
          return Unit.INSTANCE;
        }
        case 1: {
          MainActivity act = (MainActivity) host;
          JSONObject resp = (JSONObject) value;
          CastSession cs = (CastSession) name;
          if (!(cs.canControl())) return Unit.INSTANCE;
          int playbackVersion = resp.optInt("version", 0);
          // Only a positive version replaces progressMax; a missing or zero version keeps the
          // previous value.
          if (playbackVersion > 0) {
            cs.progressMax = playbackVersion;
          }
          Function1 onEval = (Function1) activity;
          Function0 onReconnect = (Function0) listener;
          try {
            if (onEval != null) {
              // A display failure is logged and reported as a status instead of being rethrown.
              try {
                onEval.invoke(resp);
              } catch (Exception ex) {
                String detail = ex.getMessage();
                if (detail == null) detail = "Unknown error.";
                act.logEvent("CAST", "Cast remote command display failed: " + detail);
                cs.queueStatus("Cast command completed, but the remote could not refresh.", Palette.magenta);
              }
            }
          } finally {
            // The reconnect action runs even when refreshing the remote failed.
            if ((cs.canControl())) {
              // Control is checked again after the display callback, so the reconnect action is
              // skipped if the session no longer allows control.
              if (onReconnect != null) {
                onReconnect.invoke();
              }
            }
          }
          return Unit.INSTANCE;
        }
        case 2: {
          JSONObject resp = (JSONObject) value;
          CastSession cs = (CastSession) name;
          if (!(cs.isCastActive())) return Unit.INSTANCE;
          // Resets sentOnce and re-registers the session id before deciding how to resync.
          cs.sentOnce = false;
          String studiedCodes = cs.sessionId;
          ScreenViews.setCastSession((MainActivity) activity, studiedCodes);
          cs.loadStudied(resp.optJSONArray("studied_urls"));
          TextView sv = cs.studiedView;
          if (sv != null) {
            sv.setText((cs.studiedCount) + " studied");
          }
          cs.updateStudiedButtons();
          Function0 onReconnect = (Function0) listener;
          JSONObject reqBody = (JSONObject) host;
          JSONObject cGame = resp.optJSONObject("game");
          JSONObject cMoves = cGame != null ? cGame.optJSONObject("mainline") : null;
          // A game counts as present only when the response has game.mainline.moves.
          boolean hasGame = (cMoves != null ? cMoves.optJSONArray("moves") : null) != null;
          int remotePly = resp.optInt("current_ply", -1);
          // current_ply defaults to -1 and flipped to the local flag, so a missing flipped value
          // never triggers a flip.
          boolean remoteFlipped = resp.optBoolean("flipped", cs.enabled);
          UiTask recoverDone = new UiTask(cs, onReconnect, 4);
          // If an end command ended up here, the desktop is still connected: the user is asked to
          // retry, and recovery finishes without sending anything.
          if (reqBody.optString("command").equals("end")) {
            cs.queueStatus("Desktop is still connected. Try End again.", Palette.magenta);
            recoverDone.invoke();
          } else if (!hasGame) {
            JSONObject remoteGame = null;
            try {
              JSONObject gameJson = ScreenViews.buildGameJson(cs.statusJson, cs.moveTree);
              remoteGame = gameJson.put("flipped", cs.enabled);
            } catch (Exception ex) {
              String detail = ex.getMessage();
              if (detail == null) detail = "Unknown error.";
              String err = "Cast recovery could not rebuild game payload: " + detail;
              cs.activity.logEvent("CAST", err);
              cs.queueStatus("Desktop is connected. Send the game again to resync.", Palette.magenta);
              recoverDone.invoke();
              return Unit.INSTANCE;
            }
            JSONObject obj2 = (new JSONObject()).put("command", "load_game").put("game", (JSONObject) remoteGame);
            cs.send(obj2, new DesktopSyncCallback(cs, 2), recoverDone, false);
          } else {
            // When orientation differs, a flip is sent with a follow-up task wrapping recoverDone;
            // otherwise onReconnected is told whether the plies differ.
            boolean flipDiffers = remoteFlipped != (cs.enabled) ? true : false;
            boolean plyDiffers = remotePly != (cs.moveTree.current.ply) ? true : false;
            if (flipDiffers) {
              JSONObject obj = (new JSONObject()).put("command", "flip");
              CastSession.sendCommand(cs, obj, null, new UiTask(cs, recoverDone, 5), 2);
            } else {
              cs.onReconnected(plyDiffers, recoverDone);
            }
          }
          return Unit.INSTANCE;
        }
        default: {
          ScreenViews.validatePositionSetup((MainActivity) activity, (BoardView) host, (String) name, (Function0) listener);
          return Unit.INSTANCE;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public RemoteActionCallback(Object name, Object activity, Object host, Object listener, int kind) {
    this.kind = kind;
    this.name = name;
    this.activity = activity;
    this.host = host;
    this.listener = listener;
  }

  // Rethrows checked exceptions (such as JSONException) without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked at runtime, so the original throwable is thrown unchanged.
    throw (T) thrown;
  }
}
