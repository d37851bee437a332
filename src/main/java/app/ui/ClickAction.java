/*
 * Handles three kinds of click. Kinds 0 and 1 write private or public into the first slot of a
 * shared array and refresh the two visibility buttons. Kind 2 loads a game from an API path. The
 * four-argument constructor always sets kind 2, while the five-argument one takes kind from its
 * caller.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

import android.view.View;
import android.widget.TextView;

import com.andromeda1957.chessnative.MainActivity;

import java.io.Serializable;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    /**
     * Holds a String[] for kinds 0 and 1 and a String for kind 2; the two view fields likewise
     * hold TextViews, or a Function0 and a path.
     */
    public final Serializable payload;
    public final Object firstView;
    public final Object secondView;

    /**
     * Parameters land in fields by position: inactive becomes the state string, accent the loaded
     * callback and muted the API path.
     */
    public ClickAction(Function0 accent, MainActivity activity, String inactive, String muted) {
        kind = 2;
        this.activity = activity;
        payload = inactive;
        firstView = accent;
        secondView = muted;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                String[] values = (String[]) payload;
                // The array is changed in place, so anything else holding the same array sees the
                // new visibility.
                values[0] = "private";
                ScreenViews.updateVisibilityButtons((TextView) firstView, values, (TextView) secondView, activity);
                break;
            case 1:
                ((String[]) payload)[0] = "public";
                ScreenViews.updateVisibilityButtons((TextView) firstView, (String[]) payload, (TextView) secondView, activity);
                break;
            default:
                String state = (String) payload;
                Function0 onLoaded = (Function0) firstView;
                String path = (String) secondView;
                ScreenViews.loadGameFromApi(activity, state, onLoaded, path, 0, 8);
        }
    }

    public ClickAction(String[] values, TextView accent, TextView muted, MainActivity activity, int n) {
        kind = n;
        payload = values;
        firstView = accent;
        secondView = muted;
        this.activity = activity;
    }
}
