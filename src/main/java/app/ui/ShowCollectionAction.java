/*
 * Defers a ScreenViews.showCollection call: the kind, the activity and four strings are fixed at
 * construction and passed on unchanged each time invoke runs, which always returns Unit.
 */
package app.ui;

import com.andromeda1957.chessnative.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShowCollectionAction implements Function0 {

    /**
     * Not interpreted here; it is handed to showCollection as its first argument.
     */
    private final int kind;

    private final MainActivity activity;
    private final String first;
    private final String second;
    private final String third;
    private final String fourth;

    public ShowCollectionAction(final int kind, final MainActivity activity, final String first, final String second, final String third, final String fourth) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        ScreenViews.showCollection(this.kind, this.activity, this.first, this.second, this.third, this.fourth);
        return Unit.INSTANCE;
    }

}
