/*
 * Drives the collection rename screen as no-argument callbacks. Kinds 0 and 1, used by the back
 * header and the Cancel button, return to the collection view; any other kind builds the rename
 * form. The four strings keep the order guideId, owner, extra, payload shared with
 * CollectionActions, where guideId is the collection name that is shown and edited.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.andromeda1957.chessnative.MainActivity;

public final class RenameCollectionAction implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final String extra;
    public final String guideId;
    public final String owner;
    public final String payload;

    public RenameCollectionAction(int i, MainActivity mainActivity, String str, String str2, String str3, String str4) {
        this.kind = i;
        this.activity = mainActivity;
        this.guideId = str;
        this.owner = str2;
        this.extra = str3;
        this.payload = str4;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        String str4 = this.payload;
        String str3 = this.extra;
        String str = this.owner;
        String str2 = this.guideId;
        MainActivity mainActivity2 = this.activity;
        switch (i) {
            case 0:
                // Kinds 0 and 1 both reopen the collection through showCollectionDefault with the
                // unchanged name, so leaving the form discards the edit.
                ScreenViews.showCollectionDefault(8, mainActivity2, str2, str, str3, str4);
                return Unit.INSTANCE;
            case 1:
                ScreenViews.showCollectionDefault(8, mainActivity2, str2, str, str3, str4);
                return Unit.INSTANCE;
            default:
                NavTab screen = NavTab.ACCOUNT;
                mainActivity2.beginScreen(screen, "Rename Collection", "", true, true, false);
                // The back header is titled with the current name and returns through kind 0.
                RenameCollectionAction renameCollectionAction = new RenameCollectionAction(0, mainActivity2, str2, str, str3, str4);
                ScreenViews.addBackHeader(mainActivity2, str2, renameCollectionAction);
                EditText name = mainActivity2.createTextInput("Collection name");
                // The input starts with the current name and selects all of it on focus, so typing
                // replaces it at once.
                name.setText(str2);
                name.setSelectAllOnFocus(true);
                ViewGroup content = mainActivity2.getContentLayout();
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-1, mainActivity2.dp(48));
                nameParams.bottomMargin = mainActivity2.dp(12);
                content.addView(name, nameParams);
                LinearLayout row = new LinearLayout(mainActivity2);
                row.setOrientation(0);
                row.setGravity(16);
                Button cancel = mainActivity2.createPrimaryButton("Cancel", new RenameCollectionAction(1, mainActivity2, str2, str, str3, str4));
                // Width 0 with weight 1 gives Cancel and Save equal halves of the row, with 6 dp
                // on each side of the gap between them.
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, mainActivity2.dp(46), 1.0f);
                cancelParams.rightMargin = mainActivity2.dp(6);
                row.addView(cancel, cancelParams);
                // Save hands the strings to AccountActions2 kind 0 in its own order (owner, input,
                // extra, guideId, payload). That action sends the trimmed name and leads back into
                // CollectionActions kind 1.
                Button save = mainActivity2.createAccentButton("Save", new AccountActions2(mainActivity2, str, name, str3, str2, str4));
                LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(0, mainActivity2.dp(46), 1.0f);
                saveParams.leftMargin = mainActivity2.dp(6);
                row.addView(save, saveParams);
                ViewGroup content2 = mainActivity2.getContentLayout();
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.bottomMargin = mainActivity2.dp(12);
                content2.addView(row, rowParams);
                return Unit.INSTANCE;
        }
    }
}
