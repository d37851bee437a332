/*
 * When invoked, collects the login form fields into a JSON payload and posts it to the mobile
 * login endpoint. The username and two-factor code are trimmed, but the password is sent exactly
 * as typed. A LoginCallback handles success and a CastMenuHandler of kind 11 handles failure, and
 * both receive the trimmed username.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.widget.EditText;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class LoginAction implements Function0 {
  public final EditText usernameField;
  public final EditText passwordField;
  public final boolean twoFactorEnabled;
  public final EditText twoFactorField;
  public final MainActivity activity;

  public LoginAction(EditText usernameField, EditText passwordField, boolean twoFactorEnabled, EditText twoFactorField, MainActivity activity) {
    this.usernameField = usernameField;
    this.passwordField = passwordField;
    this.twoFactorEnabled = twoFactorEnabled;
    this.twoFactorField = twoFactorField;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    try {
      String username = StringsKt.trim(usernameField.getText().toString()).toString();
      String password = passwordField.getText().toString();
      // A fixed device name is sent with every login.
      JSONObject payload = (new JSONObject()).put("username", username).put("password", password).put("device_name", "Nebula Chess Android");
      // The two_factor_code key is added only in two-factor mode; otherwise the code field is
      // never read.
      if (twoFactorEnabled) {
        String codeRedeem = StringsKt.trim(twoFactorField.getText().toString()).toString();
        payload.put("two_factor_code", codeRedeem);
      }
      JSONObject obj = payload;
      MainActivity act = activity;
      LoginCallback callback = new LoginCallback(act, username, twoFactorEnabled);
      CastMenuHandler errorCb = new CastMenuHandler(act, username, 11);
      act.postJson("/api/v1/account/mobile/login/", obj, null, callback, errorCb);
      return Unit.INSTANCE;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Rethrows checked exceptions (such as JSONException) without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
