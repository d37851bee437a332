/*
 * Stores an account token and username as strings in a private SharedPreferences file. Each getter
 * returns null until save has stored a value, and getAccessToken reads the same key as getToken.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the account token and username in the app's private storage. */
public final class SecureTokenStore {
    private final SharedPreferences prefs;

    public SecureTokenStore(Context context) {
        this.prefs = context.getSharedPreferences("andromeda_account", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void save(String token, String username) {
        prefs.edit().putString("token", token).putString("username", username).apply();
    }

    /**
     * Removes every key in this preferences file, so the token and the username are cleared
     * together.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
