/*
 * Maps a SeekBar position to a value from a fixed array and keeps the latest value in a shared
 * IntRef. As the thumb moves, the label shows that value through the formatter. The value goes to
 * onCommit only when the touch ends.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

public final class SeekBarValueListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Shared with the caller, so the value chosen here is also visible outside the listener.
     */
    public final Ref.IntRef selected;
    public final int[] values;
    public final TextView label;
    public final Function1 formatter;
    public final Function1 onCommit;

    public SeekBarValueListener(Ref.IntRef selected, int[] values, TextView label, Function1 formatter, Function1 onCommit) {
        this.selected = selected;
        this.values = values;
        this.label = label;
        this.formatter = formatter;
        this.onCommit = onCommit;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int[] values = this.values;
        // Progress past the last index is clamped to that index. For example, with values {1, 2,
        // 4}, progress 5 picks 4.
        int value = values[RangesKt.coerceAtMost(progress, ArraysKt.getLastIndex(values))];
        this.selected.element = value;
        this.label.setText((CharSequence) this.formatter.invoke(Integer.valueOf(value)));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Commits whatever the last progress change stored. If no change happened during the
        // touch, the IntRef's existing value is sent.
        this.onCommit.invoke(Integer.valueOf(this.selected.element));
    }
}
