package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import app.collections.ArrayUtils;
import app.functions.Callback;
import app.ranges.IntRanges;
import app.runtime.IntHolder;

/**
 * Maps seek bar progress to an entry of values. The label updates on every change, but onCommit
 * fires only when the touch ends, with the last selected value.
 */
public final class SeekBarValueListener implements SeekBar.OnSeekBarChangeListener {
    public final IntHolder selected;
    public final int[] values;
    public final TextView label;
    public final Callback formatter;
    public final Callback onCommit;

    public SeekBarValueListener(IntHolder selected, int[] values, TextView label, Callback formatter, Callback onCommit) {
        this.selected = selected;
        this.values = values;
        this.label = label;
        this.formatter = formatter;
        this.onCommit = onCommit;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int[] values = this.values;
        // Progress beyond the last index selects the last value. values must not be empty.
        int value = values[IntRanges.atMost(progress, ArrayUtils.lastIndex(values))];
        this.selected.value = value;
        this.label.setText((CharSequence) this.formatter.invoke(Integer.valueOf(value)));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.onCommit.invoke(Integer.valueOf(this.selected.value));
    }
}
