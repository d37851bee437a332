/*
 * Turns the JSON or error string from an asynchronous request into the activity's content views,
 * with kind choosing the screen. Success kinds 0, 2 and 4 first store the settings JSON through
 * loadSettingsFromJson, then show one labelled card of board themes, piece sets or sound sets.
 * Kind 7 builds the account page and kind 8 lists collections. Error kinds rebuild only a header,
 * plus the new-collection button or the search bar where that screen has one, and then show the
 * error through showInfo. Every case clears the content layout before adding views, so each result
 * replaces the whole screen, and the token is handed to the handlers and builders created here.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import com.andromeda1957.chessnative.MainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for asynchronous screen loads, with kind selecting the screen. Results are applied only
 * while their generation is still current, so responses for an abandoned screen leave the views
 * untouched. It always returns Unit.INSTANCE.
 */
public final class ScreenCallback implements Function1 {
    /**
     * Selects the case in invoke and with it the expected argument type: a JSONObject for kinds 0,
     * 2, 4, 7 and 8, and a String for all others.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * The generation the activity had when the request began. It is checked with
     * isCurrentGeneration before any view is touched.
     */
    public final int generation;
    public final String token;

    public ScreenCallback(MainActivity activity, int generation, String token, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.generation = generation;
        this.token = token;
    }

    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            case 0: {
                JSONObject json = (JSONObject) result;
                Intrinsics.checkNotNullParameter(json, "json");
                // For a stale generation nothing changes on screen, but Unit is still returned.
                if (this.activity.isCurrentGeneration(this.generation)) {
                    ScreenViews.loadSettingsFromJson(this.activity, json);
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 17));
                    JSONObject board = json.optJSONObject("board");
                    // A missing "board" object gives a null themes array, which is passed to the
                    // card builder unchanged.
                    JSONArray themes = board != null ? board.optJSONArray("themes") : null;
                    ScreenViews.addSectionLabel(this.activity, "Board color", 8);
                    ScreenViews.addCard(this.activity, new CardContentBuilder(themes, this.activity, this.token, 2));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                // Error cases skip loadSettingsFromJson, so the stored settings stay as they were
                // before the request.
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 15));
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                JSONObject json = (JSONObject) result;
                Intrinsics.checkNotNullParameter(json, "json");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    ScreenViews.loadSettingsFromJson(this.activity, json);
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 11));
                    JSONObject board = json.optJSONObject("board");
                    // Follows the same flow as kind 0, but reads the "piece_sets" array and builds
                    // the card with builder kind 0.
                    JSONArray pieceSets = board != null ? board.optJSONArray("piece_sets") : null;
                    ScreenViews.addSectionLabel(this.activity, "Piece set", 8);
                    ScreenViews.addCard(this.activity, new CardContentBuilder(pieceSets, this.activity, this.token, 0));
                }
                return Unit.INSTANCE;
            }
            case 3: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 16));
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                JSONObject json = (JSONObject) result;
                Intrinsics.checkNotNullParameter(json, "json");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    ScreenViews.loadSettingsFromJson(this.activity, json);
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 12));
                    JSONObject sound = json.optJSONObject("sound");
                    // Sound sets come from "sound" then "sets" and use the CardContentBuilder
                    // constructor that takes no kind.
                    JSONArray soundSets = sound != null ? sound.optJSONArray("sets") : null;
                    ScreenViews.addSectionLabel(this.activity, "Sound set", 8);
                    ScreenViews.addCard(this.activity, new CardContentBuilder(this.activity, soundSets, this.token));
                }
                return Unit.INSTANCE;
            }
            case 5: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Settings", new SettingsActionRunnable(this.activity, this.token, 13));
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
            case 6: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    // A collections failure leads back under a "Collections" header instead of
                    // "Settings".
                    ScreenViews.addBackHeader(this.activity, "Collections", new SettingsActionRunnable(this.activity, this.token, 18));
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                JSONObject json = (JSONObject) result;
                Intrinsics.checkNotNullParameter(json, "json");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    // The account page is built from top to bottom. It starts with a header row
                    // holding the avatar, the name and the detail line. Then comes a 1 dp divider,
                    // followed by the Tools, Library and App cards.
                    final String accountToken = this.token;
                    MainActivity mainActivity = this.activity;
                    Intrinsics.checkNotNullParameter(accountToken, "token");
                    mainActivity.getContentLayout().removeAllViews();
                    // optString with a default keeps a label when "username" is absent. A missing
                    // "email" becomes an empty string, which the blank filter below drops.
                    String username = json.optString("username", "Nebula account");
                    String email = json.optString("email");
                    // verification is always one of two non-blank texts, so the detail line always
                    // has at least that part. For example, no email with email_verified false
                    // gives just "Email not verified".
                    String verification = json.optBoolean("email_verified") ? "Email verified" : "Email not verified";
                    ScreenViews.loadAccountSettings(mainActivity, accountToken, null);
                    Intrinsics.checkNotNull(username);
                    // The detail line joins the non-blank account facts with a middle dot.
                    Iterable details = CollectionsKt.listOf(new String[]{email, verification});
                    ArrayList<String> shownDetails = new ArrayList<>();
                    for (Object item : details) {
                        String part = (String) item;
                        if (!StringsKt.isBlank(part)) {
                            shownDetails.add(part);
                        }
                    }
                    // A limit of -1 turns truncation off, so the "..." marker is never used, and
                    // the empty prefix and postfix add nothing.
                    String detail = CollectionsKt.joinToString(shownDetails, " · ", "", "", -1, "...", null);
                    LinearLayout header = new LinearLayout(mainActivity);
                    header.setOrientation(LinearLayout.HORIZONTAL);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    // The header has 16 dp of space above it and 18 dp below.
                    header.setPadding(0, mainActivity.dp(16), 0, mainActivity.dp(18));
                    ImageView avatar = new ImageView(mainActivity);
                    avatar.setImageResource(2130968576);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The avatar is a fixed 66 by 66 dp square, cropped to fill, with 16 dp of
                    // space before the text.
                    LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(mainActivity.dp(66), mainActivity.dp(66));
                    avatarParams.rightMargin = mainActivity.dp(16);
                    header.addView(avatar, avatarParams);
                    LinearLayout textColumn = new LinearLayout(mainActivity);
                    textColumn.setOrientation(LinearLayout.VERTICAL);
                    TextView nameView = new TextView(mainActivity);
                    nameView.setText(username);
                    nameView.setTextColor(Palette.textPrimary);
                    nameView.setTextSize(23.0f);
                    nameView.setTypeface(Typeface.DEFAULT_BOLD);
                    nameView.setIncludeFontPadding(false);
                    textColumn.addView(nameView);
                    if (!StringsKt.isBlank(detail)) {
                        TextView detailView = new TextView(mainActivity);
                        detailView.setText(detail);
                        detailView.setTextColor(Palette.textMuted);
                        detailView.setTextSize(13.0f);
                        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        detailParams.topMargin = mainActivity.dp(6);
                        textColumn.addView(detailView, detailParams);
                    }
                    // A width of 0 with weight 1 lets the text column take all the width left
                    // beside the avatar.
                    header.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    ViewGroup content = mainActivity.getContentLayout();
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    headerParams.bottomMargin = mainActivity.dp(2);
                    content.addView(header, headerParams);
                    ViewGroup dividerParent = mainActivity.getContentLayout();
                    View divider = new View(mainActivity);
                    divider.setBackgroundColor(Palette.accentFaint);
                    // A 1 dp line in the faint accent color separates the header from the sections
                    // below.
                    dividerParent.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainActivity.dp(1)));
                    ScreenViews.addSectionLabel(mainActivity, "Tools", 8);
                    ScreenViews.addCard(mainActivity, new AccountActions(mainActivity, 7));
                    ScreenViews.addSectionLabel(mainActivity, "Library", 18);
                    ScreenViews.addCard(mainActivity, new CastMenuHandler(mainActivity, accountToken, 6));
                    ScreenViews.addSectionLabel(mainActivity, "App", 18);
                    // The App card receives the username as well as the token.
                    ScreenViews.addCard(mainActivity, new SettingsCardBuilder(username, mainActivity, accountToken, 0));
                }
                return Unit.INSTANCE;
            }
            case 8: {
                JSONObject json = (JSONObject) result;
                Intrinsics.checkNotNullParameter(json, "json");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Menu", new MenuAction(this.activity, 21));
                    // The new-collection button is added before the list, and the error case 9
                    // adds it too, so it shows whatever the response.
                    ScreenViews.addNewCollectionButton(this.activity, this.token);
                    JSONArray collections = json.optJSONArray("results");
                    // A missing or empty "results" array shows "No collections yet." under the
                    // header and button instead of a card.
                    if (collections == null || collections.length() == 0) {
                        MainActivity.showErrorMessage(this.activity, "No collections yet.");
                    } else {
                        // The label prefers the server's "count" and falls back to the array
                        // length. For example, 3 results with no "count" gives "3 collections".
                        ScreenViews.addSectionLabel(this.activity, json.optInt("count", collections.length()) + " collections", 8);
                        ScreenViews.addCard(this.activity, new CardContentBuilder(collections, this.activity, this.token, 3));
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(this.activity, "Menu", new MenuAction(this.activity, 19));
                    ScreenViews.addNewCollectionButton(this.activity, this.token);
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
            default: {
                String error = (String) result;
                Intrinsics.checkNotNullParameter(error, "error");
                if (this.activity.isCurrentGeneration(this.generation)) {
                    this.activity.getContentLayout().removeAllViews();
                    // The default kind rebuilds the search bar with the token before showing the
                    // error, and adds no back header.
                    ScreenViews.addSearchBar(this.activity, this.token);
                    this.activity.showInfo(error);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
