/*
 * Implements several one-argument callbacks for the collection and debug-log views, chosen by
 * kind. Kind 0 forwards a number to ScreenViews.showCollection and kind 1 handles the JSON reply
 * to a rename. Kind 2 fills a settings card with Rename and Delete rows, kind 3 fills the
 * debug-log card, and kind 4 opens a board-setup popup anchored to a view. The argument's type
 * depends on kind, as do the roles of extra and payload, which hold strings except in kind 4. Kind
 * 2 links to RenameCollectionAction, whose Save button leads through AccountActions2 back into
 * kind 1 with the same four strings.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import java.io.File;

import org.json.JSONObject;

public final class CollectionActions implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final Object extra;
    public final String guideId;
    public final String owner;
    public final Object payload;

    /**
     * Always kind 4. extra holds the BoardView and payload the action.
     */
    public CollectionActions(MainActivity mainActivity, BoardView remoteSetup, String str, String str2, Function0 action) {
        this.kind = 4;
        this.activity = mainActivity;
        this.extra = remoteSetup;
        this.guideId = str;
        this.owner = str2;
        this.payload = action;
    }

    /**
     * The caller picks kind; the strings keep the order guideId, owner, extra, payload also used
     * by RenameCollectionAction and AccountActions2.
     */
    public CollectionActions(int i, MainActivity mainActivity, String str, String str2, String str3, String str4) {
        this.kind = i;
        this.activity = mainActivity;
        this.guideId = str;
        this.owner = str2;
        this.extra = str3;
        this.payload = str4;
    }

    /**
     * Always kind 2; the first argument lands in guideId, which the Rename row shows as its
     * subtitle and passes on as the current name.
     */
    public CollectionActions(String str, MainActivity mainActivity, String str2, String str3, String str4) {
        this.kind = 2;
        this.guideId = str;
        this.activity = mainActivity;
        this.owner = str2;
        this.extra = str3;
        this.payload = str4;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ScreenViews.showCollection((Integer) obj, this.activity, this.guideId, this.owner, (String) this.extra, (String) this.payload);
                return Unit.INSTANCE;
            case 1:
                JSONObject it = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(it, "json");
                MainActivity mainActivity = this.activity;
                Toast.makeText(mainActivity, "Collection renamed.", 0).show();
                // The new name comes from the reply; if the reply has no "name", the old name in
                // guideId is kept, so the collection reopens under whichever name is current.
                String name = it.optString("name", this.guideId);
                Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                ScreenViews.showCollectionDefault(8, mainActivity, name, this.owner, (String) this.extra, (String) this.payload);
                return Unit.INSTANCE;
            case 2:
                SettingsPanel card = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                SettingsPanel.addSettingsRow(card, R.drawable.ic_edit, "Rename", this.guideId, null, 0, 0, new RenameCollectionAction(2, this.activity, this.guideId, this.owner, (String) this.extra, (String) this.payload), 248);
                SettingsPanel.addSettingsRow(card, R.drawable.ic_collection, "Delete collection", "Remove this collection", null, Palette.magenta, Palette.magenta, new DeleteCollectionAction(this.activity, this.guideId, this.owner, (String) this.extra, 0), 200);
                return Unit.INSTANCE;
            case 3:
                MainActivity mainActivity2 = this.activity;
                String str = this.guideId;
                String str2 = this.owner;
                String str3 = (String) this.extra;
                String str4 = (String) this.payload;
                SettingsPanel card2 = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card2, "$this$card");
                long j;
                // The log file size is read under logLock. File.length gives 0 for a missing file,
                // and if the read throws, j stays 0, so the row then reads "0 KB".
                synchronized (mainActivity2.logLock) {
                    j = 0;
                    try {
                        j = new File(mainActivity2.getFilesDir(), "andromeda-debug-log.jsonl").length();
                    } catch (Exception unused) {
                    }
                }
                // Integer division rounds down: 1536 bytes shows as "1 KB", and anything under
                // 1024 bytes as "0 KB".
                SettingsPanel.addSettingsRow(card2, R.drawable.ic_settings, "Copy full logs", (j / 1024) + " KB saved locally, capped at 1024 KB", null, 0, 0, new SettingsActionRunnable(mainActivity2, str2, 9), 248);
                // guideId here is the active filter; with "ALL" the copy-visible row is left out,
                // and only full copy, refresh and clear are offered.
                if (!str.equals("ALL")) {
                    SettingsPanel.addSettingsRow(card2, R.drawable.ic_settings, "Copy visible logs", "Copy filtered entries to clipboard", null, 0, 0, new SettingsActionRunnable(mainActivity2, str3, 10), 248);
                }
                SettingsPanel.addSettingsRow(card2, R.drawable.ic_refresh, "Refresh", "Reload visible entries", null, 0, 0, new ConfigAction(mainActivity2, str4, str, 0), 248);
                SettingsPanel.addSettingsRow(card2, R.drawable.ic_login, "Clear", "Clear local debug entries", null, Palette.textDim, 0, new ConfigAction(mainActivity2, str4, str, 1), 232);
                return Unit.INSTANCE;
            default:
                MainActivity activity = this.activity;
                BoardView setup = (BoardView) this.extra;
                String str5 = this.owner;
                String str6 = this.guideId;
                Function0 action = (Function0) this.payload;
                // The popup content is a vertical LinearLayout with 8 dp padding on every side.
                LinearLayout panel = new LinearLayout(activity);
                panel.setOrientation(1);
                panel.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
                panel.setBackground(activity.createBackground(Palette.panel, Palette.borderBright, activity.dp(16)));
                // A one-slot array lets the option handlers, built before the window exists, reach
                // the PopupWindow once popup[0] is set at the end.
                PopupWindow[] popup = new PopupWindow[1];
                ScreenViews.addPopupOption(activity, panel, popup, "Starting position", new BoardSetupTask(setup, 0));
                ScreenViews.addPopupOption(activity, panel, popup, "Load position", new UiTask(activity, setup, 7));
                ScreenViews.addPopupOption(activity, panel, popup, "Continue from here", new DialogActionTask(activity, setup, str5, action));
                ScreenViews.addPopupOption(activity, panel, popup, "Clear board", new BoardSetupTask(setup, 1));
                // This is the standard chess starting FEN; the reset option is added only when the
                // imported position in guideId differs from it.
                if (!str6.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")) {
                    ScreenViews.addPopupOption(activity, panel, popup, "Reset imported position", new UiTask(setup, str6, 8));
                }
                // Width is the screen width less 88 dp, height wraps its content (-2), and the
                // final true makes the window focusable.
                PopupWindow popupWindow = new PopupWindow(panel, activity.getResources().getDisplayMetrics().widthPixels - activity.dp(88), -2, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setElevation(activity.dp(12));
                // Gravity 81 is bottom with horizontal centering, so the popup sits centered, 70
                // dp above the bottom of the tapped view's root view.
                popupWindow.showAtLocation(((View) obj).getRootView(), 81, 0, activity.dp(70));
                popup[0] = popupWindow;
                return Unit.INSTANCE;
        }
    }
}
