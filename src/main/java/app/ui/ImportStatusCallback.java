package app.ui;

import android.widget.TextView;

import org.json.JSONObject;

/**
 * Reports a game import result in a status text view.
 */
public final class ImportStatusCallback implements B0.b, B0.c_2 {
    public final TextView statusView;

    public ImportStatusCallback(TextView textView) {
        this.statusView = textView;
    }

    @Override
    public Object c(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        C0.a_2.e(jSONObject, "imported");
        // The defaults "White" and "Black" apply only when the display keys are absent.
        String v = "Imported " + jSONObject.optString("display_white", "White") + " vs " + jSONObject.optString("display_black", "Black") + ".";
        TextView textView = this.statusView;
        textView.setText(v);
        textView.setTextColor(Palette.textPrimary);
        return v0.d_2.c;
    }

    @Override
    public Object e(Object obj, Object obj2) {
        String str = (String) obj;
        C0.a_2.e(str, "message");
        TextView textView = this.statusView;
        textView.setText(str);
        textView.setTextColor(Palette.magenta);
        return v0.d_2.c;
    }
}
