package app.ui;

import android.view.View;
import android.widget.Switch;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class CastSessionCallback implements B0.b, B0.c_2 {
  public final int kind;

  public final Object value;
  public final Object session;

  public CastSessionCallback(Object value, Object session, int kind) {
    this.kind = kind;
    this.value = value;
    this.session = session;
  }

  @Override
  public Object c(Object v) {
    switch (kind) {
      case 0: {
        SettingsPanel panel = (SettingsPanel) v;
        Integer iconRes = 2130968607;
        String subtitleText = "Required to create a public Nebula account";
        int colorResId = Palette.textPrimary;
        Switch target = (Switch) session;
        SwitchListener l = new SwitchListener(0, target);
        panel.addLayout(ScreenViews.createSettingsRow((MainActivity) value, iconRes, "Accept Terms and Privacy", subtitleText, null, Palette.accent, colorResId, false, target, l), false);
        return v0.d_2.c;
      }
      case 2: {
        JSONObject resp = (JSONObject) v;
        boolean ok = resp.optBoolean("email_sent");
        JSONObject req = (JSONObject) value;
        String requestedCoachEmail = req.optString("coach_email", "");
        requestedCoachEmail = F0.e_2.q(requestedCoachEmail).toString();
        CastSession cs = (CastSession) session;
        MainActivity castActivity = cs.activity;
        boolean shouldRemember = ok && req.optBoolean("remember_coach_email", false);
        if (shouldRemember) {
          if (!F0.e_2.m((String) requestedCoachEmail)) {
            requestedCoachEmail = requestedCoachEmail.toLowerCase(Locale.ROOT);
            MainActivity activity = castActivity;
            activity.castCoachEmail = requestedCoachEmail;
            castActivity = cs.activity;
            castActivity.sharedPrefs().edit().putString("cast_coach_email", castActivity.castCoachEmail).apply();
          }
        }
        String statusText = ok ? "Session ended and email sent." : "Session ended.";
        cs.closeWithStatus(statusText);
        return v0.d_2.c;
      }
      default: {
        ScreenViews.showCastlingDialog((MainActivity) value, (View) v, (RemoteSetup) session);
        return v0.d_2.c;
      }
    }
  }

  @Override
  public Object e(Object message, Object reason) {
    String message1 = (String) message;
    String reason1 = (String) reason;
    CastSession cs = (CastSession) session;
    cs.busy = false;
    if (!(cs.isCastActive())) return v0.d_2.c;
    String responseCode = reason1;
    // Codes meaning the desktop session is gone: session_expired, session_closed, not_found.
    int code = responseCode != null ? responseCode.hashCode() : 0;
    if (code != 88988284) {
      if (code != 1458530101) {
        if (code == 1615526678) {
          if (responseCode.equals("not_found")) {
            cs.closeWithStatus("That desktop session ended. Pair again to cast.");
            return v0.d_2.c;
          }
        }
      } else if (responseCode.equals("session_closed")) {
        cs.closeWithStatus("That desktop session ended. Pair again to cast.");
        return v0.d_2.c;
      }
    } else if (responseCode.equals("session_expired")) {
      cs.closeWithStatus("That desktop session ended. Pair again to cast.");
      return v0.d_2.c;
    }
    cs.queueStatus("Desktop sync delayed", Palette.magenta);
    String castError = "Cast remote poll failed " + (reason1 != null ? reason1 : "network") + ": " + message1;
    MainActivity act = (MainActivity) value;
    act.logEvent("CAST", castError);
    cs.scheduleEval(500L);
    return v0.d_2.c;
  }

  public CastSessionCallback(CastSession session, MainActivity activity) {
    this.kind = 1;
    this.session = session;
    this.value = activity;
  }
}
