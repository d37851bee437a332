/*
 * Handles replies to several screen requests made by the main activity. The one-argument invoke is
 * a success or error callback whose branch is picked by the kind given at construction. The
 * two-argument invoke handles an error message together with an error code. Every branch first
 * checks that the activity still treats the stored generation as current, so a reply to a request
 * from an older generation changes nothing on screen. Success branches read JSON and rebuild the
 * content layout, and error branches show the message, in most cases after clearing the layout.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;


public final class ResponseHandler implements Function2, Function1 {
    /**
     * Kind 1 renders the books list, kind 4 handles an update check and kind 6 the home summary.
     * Kinds 2, 3 and 5, and every other value through the default branch, take an error string.
     */
    public final int kind;
    public final MainActivity activity;
    public final int generation;

    public ResponseHandler(MainActivity activity, int generation, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.generation = generation;
    }

    @Override
    public final Object invoke(Object obj) {
        // results.getJSONObject can throw the checked JSONException; the catch hands every
        // throwable to sneakyThrow so invoke keeps its Function1 signature.
        try {
            Unit handledResult = Unit.INSTANCE;
            int i = this.generation;
            final MainActivity mainActivity = this.activity;
            switch (this.kind) {
                case 1:
                    JSONObject json2 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json2, "json");
                    if (mainActivity.isCurrentGeneration(i)) {
                        // Content is cleared before either outcome, so an empty reply shows only
                        // the error and a full one only the heading and cards.
                        mainActivity.getContentLayout().removeAllViews();
                        JSONArray results = json2.optJSONArray("results");
                        if (results == null || results.length() == 0) {
                            MainActivity.showErrorMessage(mainActivity, "No annotated books found.");
                        } else {
                            // The heading uses the reply's count field, which is 0 when absent,
                            // not the length of the results array.
                            mainActivity.addSectionLabel(json2.optInt("count") + " books");
                            int length = results.length();
                            for (int i2 = 0; i2 < length; i2++) {
                                JSONObject game = results.getJSONObject(i2);
                                // Each book falls back to the label "Annotated book" and a game
                                // count of 0. The api_games URL becomes an empty string when the
                                // urls object is missing.
                                String optString2 = game.optString("label", "Annotated book");
                                int optInt = game.optInt("game_count");
                                JSONObject optJSONObject = game.optJSONObject("urls");
                                String optString3 = optJSONObject != null ? optJSONObject.optString("api_games") : null;
                                String str3 = optString3 != null ? optString3 : "";
                                Intrinsics.checkNotNull(optString2);
                                // For example, a game_count of 12 gives the kicker "12 annotated
                                // games", shown as "12 ANNOTATED GAMES". Locale.ROOT keeps the
                                // upper-casing independent of the device locale.
                                String kicker = optInt + " annotated games";
                                int kickerColor = Palette.accent;
                                // Tapping the card runs ConfigAction kind 6 with this book's label
                                // and URL, through a ClickDispatcher of kind 3.
                                ConfigAction openBook = new ConfigAction(mainActivity, optString2, str3, 6);
                                // Clickable book card: text column on the left, icon on the right
                                LinearLayout card = new LinearLayout(mainActivity);
                                card.setOrientation(LinearLayout.HORIZONTAL);
                                card.setGravity(Gravity.CENTER_VERTICAL);
                                card.setBackground(ScreenViews.cardBackground(mainActivity));
                                card.setPadding(mainActivity.dp(16), mainActivity.dp(14), mainActivity.dp(14), mainActivity.dp(14));
                                card.setClickable(true);
                                card.setFocusable(true);
                                card.setOnClickListener(new ClickDispatcher(3, openBook));
                                LinearLayout textColumn = new LinearLayout(mainActivity);
                                textColumn.setOrientation(1);
                                TextView kickerView = new TextView(mainActivity);
                                String upperKicker = kicker.toUpperCase(Locale.ROOT);
                                kickerView.setText(upperKicker);
                                kickerView.setTextColor(kickerColor);
                                kickerView.setTextSize(11.0F);
                                Typeface bold = Typeface.DEFAULT_BOLD;
                                kickerView.setTypeface(bold);
                                kickerView.setIncludeFontPadding(false);
                                kickerView.setLetterSpacing(0.08F);
                                textColumn.addView(kickerView);
                                TextView titleView = new TextView(mainActivity);
                                titleView.setText(optString2);
                                titleView.setTextColor(Palette.textPrimary);
                                titleView.setTextSize(17.0F);
                                titleView.setTypeface(bold);
                                titleView.setLineSpacing(0.0F, 1.08F);
                                titleView.setIncludeFontPadding(false);
                                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans
                                // the column width and is only as tall as its text.
                                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                                titleParams.topMargin = mainActivity.dp(5);
                                textColumn.addView(titleView, titleParams);
                                if (!StringsKt.isBlank("Browse the annotated games from this source.")) {
                                    TextView descriptionView = new TextView(mainActivity);
                                    descriptionView.setText("Browse the annotated games from this source.");
                                    descriptionView.setTextColor(Palette.textMuted);
                                    descriptionView.setTextSize(13.0F);
                                    descriptionView.setLineSpacing(0.0F, 1.1F);
                                    LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
                                    descriptionParams.topMargin = mainActivity.dp(6);
                                    textColumn.addView(descriptionView, descriptionParams);
                                }
                                // Width 0 with weight 1 lets the text column take all the width
                                // left after the 18 dp icon and its 8 dp left margin.
                                card.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
                                ImageView iconView = new ImageView(mainActivity);
                                iconView.setImageResource(2130968608);
                                iconView.setImageTintList(ColorStateList.valueOf(Palette.textDim));
                                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(mainActivity.dp(18), mainActivity.dp(18));
                                iconParams.leftMargin = mainActivity.dp(8);
                                card.addView(iconView, iconParams);
                                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                                cardParams.bottomMargin = mainActivity.dp(10);
                                // Cards stack in the content layout in the order of the results
                                // array, with a 10 dp gap below each.
                                mainActivity.getContentLayout().addView(card, cardParams);
                            }
                        }
                    }
                    return handledResult;
                case 2:
                    String error2 = (String) obj;
                    Intrinsics.checkNotNullParameter(error2, "error");
                    if (mainActivity.isCurrentGeneration(i)) {
                        mainActivity.getContentLayout().removeAllViews();
                        mainActivity.showInfo(error2);
                    }
                    return handledResult;
                case 3:
                    String error3 = (String) obj;
                    Intrinsics.checkNotNullParameter(error3, "error");
                    if (mainActivity.isCurrentGeneration(i)) {
                        mainActivity.getContentLayout().removeAllViews();
                        // Unlike kind 2, kind 3 adds a Books back header wired to MenuAction kind
                        // 25 before showing the message.
                        ScreenViews.addBackHeader(mainActivity, "Books", new MenuAction(mainActivity, 25));
                        mainActivity.showInfo(error3);
                    }
                    return handledResult;
                case 4:
                    final JSONObject obj2 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(obj2, "json");
                    if (mainActivity.isCurrentGeneration(i)) {
                        int releaseVersionCode = 37;
                        // optInt yields 0 when version_code is missing, so an incomplete reply
                        // counts as up to date. Only codes above 37 offer an update.
                        int versionCode = obj2.optInt("version_code");
                        final String versionName = obj2.optString("version_name");
                        if (versionCode <= releaseVersionCode) {
                            // An action button left over from an earlier check is hidden (8 is
                            // View.GONE) so that no download is offered when the version is
                            // current.
                            Button downloadButton = mainActivity.actionButton;
                            if (downloadButton != null) {
                                downloadButton.setVisibility(8);
                            }
                            MainActivity.showErrorMessage(mainActivity, "Andromeda Chess is up to date. Version 1.35.");
                        } else {
                            long sizeBytes = obj2.optLong("size_bytes", 0L);
                            // The size is shown in units of 1,048,576 bytes with one decimal, so
                            // 5,242,880 bytes gives "5.0 MB". A missing, zero or negative size
                            // falls back to the words "the update".
                            String sizeText = sizeBytes > 0 ? String.format(Locale.US, "%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(sizeBytes / 1_048_576.0d)}, 1)) : "the update";
                            MainActivity.showErrorMessage(mainActivity, "Version " + versionName + " is available. Download " + sizeText + " and install when Android prompts.");
                            Button downloadButton2 = mainActivity.actionButton;
                            // The first time an update is found, the accent button is created,
                            // stored in actionButton and appended to the content. Later checks
                            // reuse it instead of adding a second button.
                            if (downloadButton2 == null) {
                                Button accentButton = mainActivity.createAccentButton(
                                        "Download update", new GameExportTask(2, mainActivity, obj2)
                                );
                                mainActivity.actionButton = accentButton;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, mainActivity.dp(48));
                                layoutParams.topMargin = mainActivity.dp(8);
                                layoutParams.bottomMargin = mainActivity.dp(10);
                                mainActivity.getContentLayout().addView(accentButton, layoutParams);
                            } else {
                                // A reused button is made visible again (0 is View.VISIBLE), and
                                // its click is rebound to the latest reply so that a tap uses this
                                // JSON rather than the one from an earlier check.
                                downloadButton2.setVisibility(0);
                                downloadButton2.setOnClickListener(new ClickHandler(mainActivity, obj2, 4));
                            }
                        }
                    }
                    return handledResult;
                case 5:
                    String error4 = (String) obj;
                    Intrinsics.checkNotNullParameter(error4, "error");
                    if (mainActivity.isCurrentGeneration(i)) {
                        // Kind 5 shows the error without clearing the content layout, so the
                        // current screen stays in place under the message.
                        MainActivity.showErrorMessage(mainActivity, error4);
                    }
                    return handledResult;
                case 6:
                    JSONObject json = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(json, "json");
                    if (mainActivity.isCurrentGeneration(i)) {
                        mainActivity.getContentLayout().removeAllViews();
                        // Either header object may be null when the reply lacks it. The default
                        // error branch passes both as null and then shows the error below the
                        // header.
                        ScreenViews.showHomeHeader(mainActivity, json.optJSONObject("summary"), json.optJSONObject("daily"));
                    }
                    return handledResult;
                default:
                    String error = (String) obj;
                    Intrinsics.checkNotNullParameter(error, "error");
                    if (mainActivity.isCurrentGeneration(i)) {
                        mainActivity.getContentLayout().removeAllViews();
                        ScreenViews.showHomeHeader(mainActivity, null, null);
                        mainActivity.showInfo(error);
                    }
                    return handledResult;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String message = (String) obj;
        String errorCode = (String) obj2;
        // message must be non-null, but errorCode may be null, which sends it down the Retry path.
        Intrinsics.checkNotNullParameter(message, "message");
        int i = this.generation;
        MainActivity activity = this.activity;
        if (activity.isCurrentGeneration(i)) {
            // Only the two authentication codes end the session: the token store and preferences
            // are cleared, and the menu opens with a sign-in notice. Any other code shows the
            // message with a Retry header wired to MenuAction kind 17.
            if (Intrinsics.areEqual(errorCode, "invalid_token") || Intrinsics.areEqual(errorCode, "authentication_required")) {
                activity.getTokenStore().clear();
                ScreenViews.resetPreferences(activity);
                ScreenViews.showMenu(activity, "Session expired. Sign in again.");
            } else {
                activity.getContentLayout().removeAllViews();
                activity.showInfo(message);
                ScreenViews.addBackHeader(activity, "Retry", new MenuAction(activity, 17));
            }
        }
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
