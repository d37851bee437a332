/*
 * Runs one deferred UI action. Its kind decides how the untyped target and payload are cast and
 * used. Kind 0 hands a JSON object to a one-argument callback, and kind 1 puts a bitmap into an
 * image view. Kinds 2 and 3 reopen the scan screen with an error text, kind 4 routes a scan
 * result, and any other kind forwards a string to the engine's failure callback. The constructor
 * stores all three values without checks, so a kind paired with the wrong object types fails with
 * a ClassCastException only when run executes.
 */
package app.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;
import com.andromeda1957.chessnative.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String api_detail;
        String fen;
        Object obj = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ((Function1) target).invoke((JSONObject) obj);
                return;
            case 1:
                ((ImageView) target).setImageBitmap((Bitmap) obj);
                return;
            case 2:
                // An exception with no localized message still shows the fixed "Scan failed." text
                // instead of null.
                Exception exc = (Exception) obj;
                String localizedMessage = exc.getLocalizedMessage();
                if (localizedMessage == null) {
                    localizedMessage = "Scan failed.";
                }
                ScreenViews.showScanPosition((MainActivity) target, localizedMessage);
                return;
            case 3:
                ScreenViews.showScanPosition((MainActivity) target, ((ApiFailure) obj).message);
                return;
            case 4:
                // The scan result is routed in this order. A "native" object whose "target" is
                // "game" and whose "api_detail" is non-blank opens that game at its "ply" (0 when
                // absent). Otherwise a non-blank position string opens the analysis board.
                // Otherwise the scan screen says no position was found.
                JSONObject result = (JSONObject) obj;
                JSONObject nativeInfo = result.optJSONObject("native");
                String nativeTarget = nativeInfo != null ? nativeInfo.optString("target") : null;
                if (nativeTarget == null) {
                    nativeTarget = "";
                }
                // The native "fen" takes precedence over the top-level one. For example, a native
                // fen of "" and a top-level fen of "X" gives "X" after the blank check below.
                String nativeFen = nativeInfo != null ? nativeInfo.optString("fen") : null;
                if (nativeFen != null) {
                    fen = nativeFen;
                } else {
                    fen = "";
                }
                if (StringsKt.isBlank(fen)) {
                    fen = result.optString("fen");
                }
                if (nativeTarget.equals("game")) {
                    if (nativeInfo != null) {
                        api_detail = nativeInfo.optString("api_detail");
                    } else {
                        api_detail = null;
                    }
                    if (api_detail == null) {
                        api_detail = "";
                    }
                    if (!StringsKt.isBlank(api_detail)) {
                        ScreenViews.loadGameFromApi((MainActivity) target, api_detail, new ActivityNavTask((MainActivity) target, 11), null, nativeInfo != null ? nativeInfo.optInt("ply", 0) : 0, 4);
                        return;
                    }
                }
                Intrinsics.checkNotNull(fen);
                if (!StringsKt.isBlank(fen)) {
                    ScreenViews.showAnalysisBoard(new ActivityNavTask((MainActivity) target, 12), (MainActivity) target, fen, "Scanner");
                    return;
                } else {
                    ScreenViews.showScanPosition((MainActivity) target, "No position was found.");
                    return;
                }
            default:
                // If the engine has no failure callback registered, the message is dropped.
                Function1 callback = ((StockfishEngine) target).onFailure;
                if (callback != null) {
                    callback.invoke((String) obj);
                    return;
                }
                return;
        }
    }
}
