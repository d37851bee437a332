/*
 * Reports the outcome of a game import in a single status TextView. invoke(obj) shows a success
 * line built from the imported game's display names in the primary text colour. invoke(obj, obj2)
 * shows the given error message in the error colour.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.widget.TextView;

import org.json.JSONObject;

public final class ImportStatusCallback implements Function1, Function2 {
    public final TextView statusView;

    public ImportStatusCallback(TextView textView) {
        this.statusView = textView;
    }

    @Override
    public Object invoke(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        Intrinsics.checkNotNullParameter(jSONObject, "imported");
        // Missing display names fall back to fixed labels, giving for example "Imported White vs
        // Black.".
        String v = "Imported " + jSONObject.optString("display_white", "White") + " vs " + jSONObject.optString("display_black", "Black") + ".";
        TextView textView = this.statusView;
        textView.setText(v);
        textView.setTextColor(Palette.textPrimary);
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Only the message argument is read; the second argument is ignored.
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "message");
        TextView textView = this.statusView;
        textView.setText(str);
        textView.setTextColor(Palette.magenta);
        return Unit.INSTANCE;
    }
}
