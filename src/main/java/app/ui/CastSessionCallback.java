/*
 * Groups several cast and settings callbacks behind Kotlin function interfaces, and kind chooses
 * the behavior. As a one-argument function, kind 0 adds a terms-acceptance switch row to a
 * settings panel, kind 2 finishes ending a cast session after the server reply, and other kinds
 * open the castling dialog. The two-argument form handles a failed remote poll: it closes the
 * session when the desktop side is gone, or otherwise logs the failure and retries. What value and
 * session hold depends on the path, so each branch casts them to the types it needs.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import android.view.View;
import android.widget.Switch;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class CastSessionCallback implements Function1, Function2 {
  public final int kind;

  public final Object value;
  public final Object session;

  public CastSessionCallback(Object value, Object session, int kind) {
    this.kind = kind;
    this.value = value;
    this.session = session;
  }

  @Override
  public Object invoke(Object v) {
    switch (kind) {
      case 0: {
        SettingsPanel panel = (SettingsPanel) v;
        Integer iconRes = 2130968607;
        String subtitleText = "Required to create a public Nebula account";
        int colorResId = Palette.textPrimary;
        Switch target = (Switch) session;
        // The row controls the switch held in session, and its toggle handler wraps that same
        // switch.
        panel.addRow(ScreenViews.createSettingsRow((MainActivity) value, iconRes, "Accept Terms and Privacy", subtitleText, null, Palette.accent, colorResId, false, target, new MultiTask(0, target)), false);
        return Unit.INSTANCE;
      }
      case 2: {
        JSONObject resp = (JSONObject) v;
        boolean ok = resp.optBoolean("email_sent");
        JSONObject req = (JSONObject) value;
        String requestedCoachEmail = req.optString("coach_email", "");
        requestedCoachEmail = StringsKt.trim(requestedCoachEmail).toString();
        CastSession cs = (CastSession) session;
        MainActivity castActivity = cs.activity;
        // The coach email is kept only when the server confirms the email was sent and the request
        // asked to remember it; a blank address is never stored.
        boolean shouldRemember = ok && req.optBoolean("remember_coach_email", false);
        if (shouldRemember) {
          if (!StringsKt.isBlank(requestedCoachEmail)) {
            // Stored trimmed and lowercased, both in the activity field and in shared preferences,
            // so mixed-case input is saved in lower case.
            requestedCoachEmail = requestedCoachEmail.toLowerCase(Locale.ROOT);
            MainActivity activity = castActivity;
            activity.castCoachEmail = requestedCoachEmail;
            castActivity = cs.activity;
            castActivity.sharedPrefs().edit().putString("cast_coach_email", castActivity.castCoachEmail).apply();
          }
        }
        String statusText = ok ? "Session ended and email sent." : "Session ended.";
        cs.closeWithStatus(statusText);
        return Unit.INSTANCE;
      }
      default: {
        ScreenViews.showCastlingDialog((MainActivity) value, (View) v, (BoardView) session);
        return Unit.INSTANCE;
      }
    }
  }

  @Override
  public Object invoke(Object message, Object reason) {
    String message1 = (String) message;
    String reason1 = (String) reason;
    CastSession cs = (CastSession) session;
    // Clears the busy flag first, on every path, including when the session is no longer active.
    cs.busy = false;
    if (!(cs.isCastActive())) return Unit.INSTANCE;
    String responseCode = reason1;
    // Codes meaning the desktop session is gone: session_expired, session_closed, not_found.
    int code = responseCode != null ? responseCode.hashCode() : 0;
    if (code != 88988284) {
      if (code != 1458530101) {
        if (code == 1615526678) {
          if (responseCode.equals("not_found")) {
            cs.closeWithStatus("That desktop session ended. Pair again to cast.");
            return Unit.INSTANCE;
          }
        }
      } else if (responseCode.equals("session_closed")) {
        cs.closeWithStatus("That desktop session ended. Pair again to cast.");
        return Unit.INSTANCE;
      }
    } else if (responseCode.equals("session_expired")) {
      cs.closeWithStatus("That desktop session ended. Pair again to cast.");
      return Unit.INSTANCE;
    }
    // Any other code, or none, is treated as a passing failure: a status is queued, the error is
    // logged with 'network' used when the code is null, and evaluation is rescheduled after 500
    // ms.
    cs.queueStatus("Desktop sync delayed", Palette.magenta);
    String castError = "Cast remote poll failed " + (reason1 != null ? reason1 : "network") + ": " + message1;
    MainActivity act = (MainActivity) value;
    act.logEvent("CAST", castError);
    cs.scheduleEval(500L);
    return Unit.INSTANCE;
  }

  /**
   * Used for the poll-failure path; the two-argument invoke always reads session as a CastSession
   * and value as the activity.
   */
  public CastSessionCallback(CastSession session, MainActivity activity) {
    this.kind = 1;
    this.session = session;
    this.value = activity;
  }
}
