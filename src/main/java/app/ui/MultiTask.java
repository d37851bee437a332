/*
 * Performs one small action, chosen by kind, on an untyped payload. Kind 0 flips a Switch, and
 * kind 1 dismisses the popup in a one-slot holder. Kind 2 opens a file and returns the stream. Any
 * other kind calls a Function1 with 1.
 */
package app.ui;

import android.widget.PopupWindow;
import android.widget.Switch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final public class MultiTask implements Function0 {

    private final int kind;
    private final Object payload;

    public MultiTask(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // Any kind other than 0, 1 and 2 expects a Function1 payload; its result is
                // discarded and Unit is returned.
                if (this.kind != 2) {
                    ((Function1) payload).invoke(1);

                } else {
                    try {
                        // The returned stream is owned by the caller, who must close it; a missing
                        // file surfaces as FileNotFoundException, thrown unchecked.
                        return new FileInputStream((File) this.payload);
                    } catch (final FileNotFoundException error) {
                        throw rethrow(error);
                    }
                }
            } else {
                final PopupWindow[] windowHolder = (PopupWindow[]) this.payload;
                final PopupWindow opponentPopup = windowHolder[0];
                if (opponentPopup != null) {
                    opponentPopup.dismiss();
                }
            }
        } else {
            final Switch sw = (Switch) this.payload;
            sw.setChecked(true ^ sw.isChecked());
        }
        return Unit.INSTANCE;
    }

    // Throws a checked exception without declaring it, so invoke() keeps its plain signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
