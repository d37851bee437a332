// Part of the stand-in for the app's server: sign-in, registration, sign-out, profile and settings.
package server;

import static server.Http.bad;

import java.util.Locale;
import org.json.JSONObject;
import server.Http.*;

final class AccountRoutes {
  private static final String BASE = "/api/v1/account/mobile/";

  private AccountRoutes() {
  }

  static void register(ApiServer s) {
    s.on("POST", BASE + "login/", AccountRoutes::login);
    s.on("POST", BASE + "register/", AccountRoutes::register);
    s.on("POST", BASE + "logout/", req -> {
      req.need();
      req.store().revokeToken(req.token());
      return Reply.ok(new JSONObject());
    });
    s.on("GET", BASE + "profile/", req -> Reply.ok(req.need().json()));
    s.on("GET", BASE + "settings/", req -> Reply.ok(Settings.json(req.need().settings)));
    s.on("POST", BASE + "settings/", AccountRoutes::saveSettings);
  }

  private static Reply login(Req req) {
    JSONObject body = req.json();
    Store.User user = req.store().findLogin(body.optString("username").trim());
    if (user == null || !user.passwordIs(body.optString("password"))) {
      throw new ApiError(401, "invalid_credentials", "Wrong username or password.");
    }
    String code = body.optString("two_factor_code").replaceAll("\\s", "");
    if (user.twoFactor != null && code.isEmpty()) {
      throw new ApiError(401, "two_factor_required", "Enter the code from your authenticator app.");
    }
    if (user.twoFactor != null && !code.equals(user.twoFactor)) {
      throw new ApiError(401, "invalid_two_factor", "That two-factor code is not right.");
    }
    return Reply.ok(Http.o("token", req.store().issueToken(user.username), "user", user.json()));
  }

  private static Reply register(Req req) {
    JSONObject body = req.json();
    String username = body.optString("username").trim();
    String email = body.optString("email").trim();
    String password = body.optString("password");
    if (!username.matches("[A-Za-z0-9_.-]{3,30}")) {
      throw bad("invalid_username", "Usernames are 3 to 30 letters, digits, dots, dashes or underscores.");
    } else if (req.store().users.containsKey(username.toLowerCase(Locale.ROOT))) {
      throw bad("username_taken", "That username is taken.");
    } else if (!Http.isEmail(email)) {
      throw bad("invalid_email", "Enter a valid email address.");
    } else if (password.length() < 8) {
      throw bad("password_too_short", "Passwords need at least 8 characters.");
    } else if (!password.equals(body.optString("password_confirmation"))) {
      throw bad("password_mismatch", "The two passwords do not match.");
    } else if (!body.optBoolean("terms_accepted")) {
      throw bad("terms_required", "Accept the Terms and Privacy policy to create an account.");
    }
    Store.User user = req.store().addUser(username, email, password);
    return Reply.json(201, Http.o("token", req.store().issueToken(user.username), "user", user.json()));
  }

  private static Reply saveSettings(Req req) {
    Store.User user = req.need();
    Settings.apply(user.settings, req.json());
    return Reply.ok(Settings.json(user.settings));
  }
}
