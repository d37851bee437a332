/*
 * Runs one of several form submissions, chosen by kind, as a no-argument callback. Kinds 0 to 3
 * read trimmed text from an EditText and handle, in order, saving the coach email, creating a
 * named collection, searching imported games, and pairing with a desktop browser. Any other kind
 * treats input as a collection JSON object and opens its detail view. The type of input must match
 * the kind, or the cast in invoke fails. The result is always Unit.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.andromeda1957.chessnative.MainActivity;

import org.json.JSONObject;

public final class CollectionFormAction implements Function0 {
    /**
     * Selects the branch in invoke: the first constructor fixes it at 1, the second at 2, and the
     * third takes any value.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * An EditText for kinds 0 to 3 and a JSONObject for any other kind; it is declared as Object
     * so one class can serve both.
     */
    public final Object input;
    public final String token;

    public CollectionFormAction(MainActivity activity, EditText input, String accessToken) {
        this.kind = 1;
        this.activity = activity;
        this.token = accessToken;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        try {
            Unit result = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    String email = StringsKt.trim((CharSequence) ((EditText) this.input).getText().toString()).toString();
                    boolean emailBlank = StringsKt.isBlank(email);
                    MainActivity mainActivity = this.activity;
                    String settingsToken = this.token;
                    // A blank email is accepted and saved as empty, which clears the setting; a
                    // non-blank value must match Android's email pattern, or the form is shown
                    // again with the message and the typed text.
                    if (emailBlank || Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        JSONObject settings = new JSONObject().put("cast_coach_email", email);
                        Intrinsics.checkNotNullExpressionValue(settings, "put(...)");
                        ScreenViews.saveAccountSettings(mainActivity, settingsToken, settings);
                    } else {
                        ScreenViews.showCoachEmail(mainActivity, settingsToken, "Enter a valid coach email address.", email);
                    }
                    return result;
                case 1:
                    MainActivity creatingActivity = this.activity;
                    creatingActivity.hideKeyboard();
                    View messageView = creatingActivity.messageView;
                    if (messageView != null) {
                        // The value 8 is View.GONE, which hides any earlier error message before
                        // the request is sent.
                        messageView.setVisibility(8);
                    }
                    JSONObject newCollection = new JSONObject().put("name", StringsKt.trim((CharSequence) ((EditText) this.input).getText().toString()).toString());
                    Intrinsics.checkNotNullExpressionValue(newCollection, "put(...)");
                    String collectionToken = this.token;
                    // Posts {"name": trimmed text} to the collections endpoint with the same
                    // token, using separate callbacks for success and failure.
                    creatingActivity.postJson("/api/v1/account/collections/", newCollection, collectionToken, new CastMenuHandler(creatingActivity, collectionToken, 4), new AccountActions(creatingActivity, 2));
                    return result;
                case 2:
                    String query = StringsKt.trim((CharSequence) ((EditText) this.input).getText().toString()).toString();
                    // An empty query is passed through unchanged.
                    ScreenViews.showImportedGamesDefault(this.activity, this.token, query, 4);
                    return result;
                case 3:
                    String pairCode = StringsKt.trim((CharSequence) ((EditText) this.input).getText().toString()).toString();
                    boolean codeBlank = StringsKt.isBlank(pairCode);
                    MainActivity pairActivity = this.activity;
                    String pairToken = this.token;
                    // A blank code reopens the pairing screen with a prompt and sends no request.
                    if (codeBlank) {
                        ScreenViews.showPairDesktop(pairActivity, pairToken, "Enter the code shown in the browser.");
                    } else {
                        ScreenViews.pairDesktop(pairActivity, pairToken, pairCode);
                    }
                    return result;
                default:
                    JSONObject collection = (JSONObject) this.input;
                    JSONObject urls = collection.optJSONObject("urls");
                    String detailUrl = "";
                    // Reads "urls"."api_detail"; a missing object or key leaves detailUrl empty,
                    // so nothing opens.
                    String apiDetail = urls != null ? urls.optString("api_detail") : null;
                    if (apiDetail != null) {
                        detailUrl = apiDetail;
                    }
                    if (!StringsKt.isBlank(detailUrl)) {
                        // The display name falls back to "Collection" when the JSON has no "name".
                        String name = collection.optString("name", "Collection");
                        Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                        String detailToken = this.token;
                        ScreenViews.showCollectionDefault(24, this.activity, name, detailUrl, detailToken, null);
                    }
                    return result;
            }
        } catch (Throwable thrown) {
            // Any failure, including a checked JSONException from put, is rethrown unchanged
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public CollectionFormAction(MainActivity activity, String accessToken, EditText input) {
        this.kind = 2;
        this.activity = activity;
        this.token = accessToken;
        this.input = input;
    }

    public CollectionFormAction(Object input, MainActivity activity, String accessToken, int kind) {
        this.kind = kind;
        this.input = input;
        this.activity = activity;
        this.token = accessToken;
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
