/*
 * Deferred screen actions run as a Kotlin no-argument function, with three behaviors chosen by
 * kind. Kind 0 hides the message view and sends a DELETE to path with token, passing the result to
 * a GameRemovedCallback. Kind 1 opens player games only if slot still matches the current
 * generation. Other kinds open player games at index slot with extra as the listener. The first
 * constructor always builds kind 1.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.view.View;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Objects;

public final class PendingAction implements Function0 {
  public final int kind;

  public final MainActivity activity;
  public final int slot;
  public final String path;
  public final String token;
  public final String title;
  public final String label;
  /**
   * Holds a String for kinds 0 and 1 and a Function0 for other kinds.
   */
  public final Object extra;

  public PendingAction(int slot, MainActivity activity, String path, String token, String title, String label, String extra) {
    this.kind = 1;
    this.activity = activity;
    this.slot = slot;
    this.path = path;
    this.token = token;
    this.title = title;
    this.label = label;
    this.extra = extra;
  }

  @Override
  public final Object invoke() {
    switch (kind) {
      case 0: {
        MainActivity act = activity;
        View messages = act.messageView;
        if (messages != null) {
          messages.setVisibility(8);
        }
        String targetUrl = title;
        String username = (String) extra;
        String totpCancelAction = label;
        String password = token;
        int requestGeneration = slot;

        // The delete callback gets title, label, token and extra, and failures go to an
        // AccountActions handler of kind 1.
        GameRemovedCallback callback = new GameRemovedCallback(requestGeneration, act, targetUrl, totpCancelAction, password, username);
        AccountActions errorCb = new AccountActions(act, 1);
        act.sendRequest("DELETE", path, null, token, callback, errorCb);
        return Unit.INSTANCE;
      }
      case 1: {
        int requestGeneration = slot;
        MainActivity act = activity;
        if (act.isCurrentGeneration(requestGeneration)) {
          String p = path;
          String safeGameKey = token;
          // A null token throws here, before any screen is shown.
          Objects.requireNonNull(safeGameKey);
          String totpCancelAction = label;
          String displayName = (String) extra;
          // Passes the fixed value 24, a ConfigAction of kind 10 built from label and extra, and
          // null as the last argument.
          ScreenViews.showPlayerGamesDefault(24, new ConfigAction(act, totpCancelAction, displayName, 10), act, p, safeGameKey, title, (String) null);
        }
        return Unit.INSTANCE;
      }
      default: {
        MainActivity act = activity;
        String p = path;
        String safeGameKey = token;
        String targetUrl = title;
        String totpCancelAction = label;
        ScreenViews.showPlayerGames(slot, (Function0) extra, act, p, safeGameKey, targetUrl, totpCancelAction);
        return Unit.INSTANCE;
      }
    }
  }

  public PendingAction(MainActivity activity, String path, String token, String title, String label, int slot, Object extra, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.path = path;
    this.token = token;
    this.title = title;
    this.label = label;
    this.slot = slot;
    this.extra = extra;
  }
}
