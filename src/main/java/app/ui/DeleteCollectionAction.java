/*
 * Builds and navigates the confirmation screen for deleting a collection, using one class for
 * three callbacks that differ by step. Step 0 draws the screen with a back header, a prompt and
 * Cancel and Delete buttons, and passes new instances with steps 1 and 2 as the back and cancel
 * actions. Step 1 and every other step reopen the collection view with the stored name, URL and
 * token. The Delete button passes the URL and token on to ConfigAction with kind 5.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.widget.Button;
import android.widget.LinearLayout;

import com.andromeda1957.chessnative.MainActivity;

public final class DeleteCollectionAction implements Function0 {
    /**
     * 0 builds the screen, 1 is the back header, and any other value, such as the 2 given to
     * Cancel, returns to the collection.
     */
    public final int step;
    public final MainActivity activity;
    public final String collectionName;
    public final String url;
    public final String token;

    public DeleteCollectionAction(MainActivity activity, String collectionName, String url, String token, int step) {
        this.step = step;
        this.activity = activity;
        this.collectionName = collectionName;
        this.url = url;
        this.token = token;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.step) {
            case 0:
                NavTab navTab = NavTab.ACCOUNT;
                MainActivity mainActivity = this.activity;
                mainActivity.beginScreen(navTab, "Delete Collection", "", true, true, false);
                String name = this.collectionName;
                String url = this.url;
                String accessToken = this.token;
                ScreenViews.addBackHeader(mainActivity, name, new DeleteCollectionAction(mainActivity, name, url, accessToken, 1));
                // The confirmation question is shown through the error message area.
                mainActivity.showError("Delete " + name + "?");
                LinearLayout buttonRow = new LinearLayout(mainActivity);
                // Orientation 0 is horizontal and gravity 16 is center-vertical, so the two
                // buttons sit side by side.
                buttonRow.setOrientation(0);
                buttonRow.setGravity(16);
                DeleteCollectionAction cancelAction = new DeleteCollectionAction(mainActivity, name, url, accessToken, 2);
                Button cancelButton = mainActivity.createPrimaryButton("Cancel", cancelAction);
                // A width of 0 with weight 1 on both buttons splits the row evenly, and the 6dp
                // margins leave a 12dp gap between them.
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, mainActivity.dp(46), 1.0f);
                cancelParams.rightMargin = mainActivity.dp(6);
                buttonRow.addView(cancelButton, cancelParams);
                ConfigAction configAction = new ConfigAction(mainActivity, url, accessToken, 5);
                Button deleteButton = mainActivity.createPrimaryButton("Delete", configAction);
                deleteButton.setTextColor(Palette.backgroundNavy);
                int accent = Palette.magenta;
                deleteButton.setBackground(mainActivity.createBackground(accent, accent, mainActivity.dp(8)));
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, mainActivity.dp(46), 1.0f);
                deleteParams.leftMargin = mainActivity.dp(6);
                buttonRow.addView(deleteButton, deleteParams);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the content width.
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                rowParams.bottomMargin = mainActivity.dp(12);
                mainActivity.getContentLayout().addView(buttonRow, rowParams);
                return result;
            case 1:
                String backName = this.collectionName;
                String backToken = this.token;
                ScreenViews.showCollectionDefault(24, this.activity, backName, this.url, backToken, null);
                return result;
            default:
                String cancelName = this.collectionName;
                String cancelToken = this.token;
                ScreenViews.showCollectionDefault(24, this.activity, cancelName, this.url, cancelToken, null);
                return result;
        }
    }
}
