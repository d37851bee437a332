/*
 * Runs one of four account or collection actions as a no-argument callback, picked by kind, which
 * each constructor fixes. Kind 1 registers an account from form fields and kind 0 sends a
 * collection rename. Kinds 2 and 3 open a view through ScreenViews.showPlayerGamesDefault. The
 * shared Object fields hold different types per constructor, and invoke casts them by kind, so a
 * field only means what the constructor that set kind put into it. Any exception, checked or not,
 * leaves invoke unchanged through sneakyThrow.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class AccountActions2 implements Function0 {
    public final int kind;
    public final MainActivity activity;
    /**
     * Holds the collection name handed back to CollectionActions in kind 0, a string for
     * showPlayerGamesDefault in kinds 2 and 3, and the password confirmation EditText in kind 1.
     */
    public final Object confirmField;
    public final Object emailField;
    public final Object nameField;
    public final Object passwordField;
    /**
     * A Switch only in kind 1; kind 2 stores its Function0 here and kinds 0 and 3 a String.
     */
    public final Object termsSwitch;

    public AccountActions2(EditText nameField, EditText emailField, EditText passwordField, EditText confirmField, Switch termsSwitch, MainActivity mainActivity) {
        this.kind = 1;
        this.nameField = nameField;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.confirmField = confirmField;
        this.termsSwitch = termsSwitch;
        this.activity = mainActivity;
    }

    /**
     * Kind 0, built by the rename screen's Save button: str is the target passed after "PATCH",
     * editText is the name input, str2 is sendRequest's fourth argument, and str3 and str4 travel
     * on to CollectionActions.
     */
    public AccountActions2(MainActivity mainActivity, String str, EditText editText, String str2, String str3, String str4) {
        this.kind = 0;
        this.activity = mainActivity;
        this.emailField = str;
        this.nameField = editText;
        this.passwordField = str2;
        this.confirmField = str3;
        this.termsSwitch = str4;
    }

    public AccountActions2(MainActivity mainActivity, String str, String str2, String str3, EditText editText, Function0 action) {
        this.kind = 2;
        this.activity = mainActivity;
        this.emailField = str;
        this.passwordField = str2;
        this.confirmField = str3;
        this.nameField = editText;
        this.termsSwitch = action;
    }

    public AccountActions2(MainActivity mainActivity, String str, String str2, String str3, String str4, String str5) {
        this.kind = 3;
        this.activity = mainActivity;
        this.emailField = str;
        this.passwordField = str2;
        this.confirmField = str3;
        this.termsSwitch = str4;
        this.nameField = str5;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    MainActivity mainActivity = this.activity;
                    mainActivity.hideKeyboard();
                    View view = mainActivity.messageView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    // The name is trimmed before sending. The CollectionActions kind 1 callback
                    // gets the same four strings back in the order its fields expect, so a reply's
                    // "name" can reopen the collection under its new title.
                    mainActivity.sendRequest("PATCH", (String) this.emailField, new JSONObject().put("name", StringsKt.trim(((EditText) this.nameField).getText().toString()).toString()), (String) this.passwordField, new CollectionActions(1, mainActivity, (String) this.confirmField, (String) this.emailField, (String) this.passwordField, (String) this.termsSwitch), new AccountActions(mainActivity, 3));
                    return Unit.INSTANCE;
                case 1:
                    // Username and email are trimmed, but both password fields are sent exactly as
                    // typed, so spaces in a password are kept.
                    String obj = StringsKt.trim(((EditText) this.nameField).getText().toString()).toString();
                    String obj2 = StringsKt.trim(((EditText) this.emailField).getText().toString()).toString();
                    JSONObject put = new JSONObject().put("username", obj).put("email", obj2).put("password", ((EditText) this.passwordField).getText().toString()).put("password_confirmation", ((EditText) this.confirmField).getText().toString()).put("terms_accepted", ((Switch) this.termsSwitch).isChecked()).put("device_name", "Andromeda Chess Android");
                    Intrinsics.checkNotNull(put);
                    MainActivity mainActivity2 = this.activity;
                    // Both callbacks get the trimmed username and email; they differ only in the
                    // kind, 3 or 4, given to SettingsCardBuilder.
                    mainActivity2.postJson("/api/v1/account/mobile/register/", put, null, new SettingsCardBuilder(mainActivity2, obj, obj2, 3), new SettingsCardBuilder(mainActivity2, obj, obj2, 4));
                    return Unit.INSTANCE;
                case 2:
                    MainActivity mainActivity3 = this.activity;
                    mainActivity3.hideKeyboard();
                    String obj3 = StringsKt.trim(((EditText) this.nameField).getText().toString()).toString();
                    ScreenViews.showPlayerGamesDefault(16, (Function0) this.termsSwitch, mainActivity3, (String) this.emailField, (String) this.passwordField, (String) this.confirmField, obj3);
                    return Unit.INSTANCE;
                default:
                    String str = (String) this.passwordField;
                    // checkNotNull throws a NullPointerException if kind 3 was built with a null
                    // second string, before any view is shown.
                    Intrinsics.checkNotNull(str);
                    ScreenViews.showPlayerGamesDefault(24, new ConfigAction(this.activity, (String) this.termsSwitch, (String) this.nameField, 9), this.activity, (String) this.emailField, str, (String) this.confirmField, null);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // The casts above rely on the constructor that set kind; a ClassCastException from a
            // mismatch passes through here unchanged, as does JSONException.
            throw sneakyThrow(thrown);
        }
    }

    // JSONObject.put declares JSONException; it is passed on unchecked
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
