/*
 * Forwards every scroll change reported by a view tree observer to ScreenViews.revealVisibleCards
 * for the activity, so cards are rechecked as content scrolls.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.andromeda1957.chessnative.MainActivity;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MainActivity activity;

    public ScrollListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        ScreenViews.revealVisibleCards(this.activity);
    }
}
