/*
 * Handles three unrelated one-argument callbacks chosen by kind. Kind 0 records a finished jump on
 * a CastSession, kind 1 shows an error view, and kind 2 fills the masters settings card. context,
 * number and payload change meaning by kind. The second constructor fixes kind 2 and stores its
 * arguments in a different order from the first.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.andromeda1957.chessnative.MainActivity;
import com.andromeda1957.chessnative.R;

import java.util.Arrays;

import org.json.JSONObject;

public final class MasterDbCallback implements Function1 {
    public final int kind;
    public final Object context;
    public final int number;
    public final Object payload;

    public MasterDbCallback(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.context = obj;
        this.number = i;
        this.payload = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.payload;
        int i2 = this.number;
        Object obj3 = this.context;
        switch (i) {
            case 0:
                JSONObject it = (JSONObject) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                CastSession castSessionController = (CastSession) obj3;
                // Sets lastJumpPly to number and lastJumpKey to the string in payload once the
                // reply arrives; the reply's content is not read.
                castSessionController.lastJumpPly = i2;
                castSessionController.lastJumpKey = (String) obj2;
                return Unit.INSTANCE;
            case 1:
                String it2 = (String) obj;
                Intrinsics.checkNotNullParameter(it2, "error");
                MainActivity mainActivity = (MainActivity) obj3;
                // number is a generation value; when isCurrentGeneration rejects it, the error is
                // dropped and the content is left as it is.
                if (mainActivity.isCurrentGeneration(i2)) {
                    mainActivity.getContentLayout().removeAllViews();
                    ScreenViews.addBackHeader(mainActivity, "Back", new ActionCallback((Function0) obj2, 0));
                    mainActivity.showInfo(it2);
                }
                return Unit.INSTANCE;
            default:
                SettingsPanel card = (SettingsPanel) obj;
                Intrinsics.checkNotNullParameter(card, "$this$card");
                MainActivity mainActivity2 = (MainActivity) obj2;
                SettingsPanel.addSettingsRow(card, R.drawable.ic_image, "Browse the Masters", i2 + " curated archives", null, 0, 0, new ActivityNavTask(mainActivity2, 2), 248);
                SettingsPanel.addSettingsRow(card, R.drawable.ic_cast, "Annotated Games", "Master games with study notes", null, 0, 0, new ActivityNavTask(mainActivity2, 3), 248);
                Integer num = (Integer) obj3;
                // With a count, %,d groups digits in the default locale, so 10400000 shows as
                // "10,400,000 games" in English. With null, the fixed label "10.4M games" is used.
                SettingsPanel.addSettingsRow(card, R.drawable.ic_camera, "MasterDB Search", num != null ? String.format("%,d games", Arrays.copyOf(new Object[]{num}, 1)) : "10.4M games", null, 0, 0, new ActivityNavTask(mainActivity2, 4), 248);
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind 2 only: i is the archive count for the first row, num is the optional MasterDB game
     * count kept in context, and the activity is kept in payload.
     */
    public MasterDbCallback(int i, Integer num, MainActivity mainActivity) {
        this.kind = 2;
        this.number = i;
        this.context = num;
        this.payload = mainActivity;
    }
}
