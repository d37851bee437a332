/*
 * Click listener whose three Object fields change meaning with the kind. Kind 1 loads a game
 * through the API into a GameScreen. Kind 2 and the default both close a popup and pass an
 * IntRef's value to a callback. Kind 0 opens the debug log screen with an upper-cased value.
 */
package app.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final public class ClickAction2 implements View.OnClickListener {

    /**
     * Holds the activity for kinds 0 and 1 and a one-slot popup holder for the other kinds; each
     * cast must match the kind given at construction, or onClick throws ClassCastException.
     */
    private final Object activity;
    private final Object payload;
    private final Object data;
    private final int kind;

    public ClickAction2(final Object activity, final Object payload, final Object data, final int kind) {

        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.data = data;

    }

    @Override
    public final void onClick(final View widget) {
        switch (this.kind) {
            case 1:
                ScreenViews.loadGameFromApi((MainActivity) this.activity, (String) this.payload, new ActionTask((GameScreen) this.data, 3),  null, 0, 12);
                return;
            case 2:
                final PopupWindow[] windowHolder = (PopupWindow[]) this.activity;
                final PopupWindow opponentPopup = windowHolder[0];
                if (opponentPopup != null) {
                    opponentPopup.dismiss();
                }
                // The IntRef's element is read when the click happens, so a value written into the
                // shared ref after construction is the one passed on.
                final Integer r = ((Ref.IntRef) this.data).element;
                ((CastMenuHandler) this.payload).invoke(r);
                return;
            case 0:
                final Locale locale = Locale.ROOT;
                // Locale.ROOT keeps the upper-casing independent of the device locale; for
                // example, 'i' does not become the Turkish dotted capital I.
                final String upperCase =  ((String) this.data).toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                final MainActivity activity = (MainActivity) this.activity;
                final String hostname = (String) this.payload;
                ScreenViews.showDebugLogs(activity, hostname , upperCase);
                return;
            default:
                final PopupWindow[] windowHolder1 = (PopupWindow[]) this.activity;
                final PopupWindow opponentPopup1 = windowHolder1[0];
                if (opponentPopup1 != null) {
                    opponentPopup1.dismiss();
                }
                final Integer r1 = ((Ref.IntRef) this.data).element;
                ((Function1) this.payload).invoke(r1);


        }
    }
}
