/*
 * Maps a seek bar position to an entry of a fixed value list, stores that value in a shared
 * IntRef, and shows it through a formatter.
 */
package app.ui;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ChoiceSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final Ref.IntRef holder;
	public final int[] values;
	public final TextView label;
	public final Function1 formatter;

	public ChoiceSeekListener(Ref.IntRef holder, int[] values, TextView label, Function1 formatter) {
		this.holder = holder;
		this.values = values;
		this.label = label;
		this.formatter = formatter;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int[] values = this.values;
		// Progress past the last index is clamped to that index, so with values {1, 2, 4} a
		// progress of 5 reads index 2 and yields 4.
		int value = values[RangesKt.coerceAtMost(progress, ArraysKt.getLastIndex(values))];
		this.holder.element = value;
		this.label.setText((CharSequence) this.formatter.invoke(Integer.valueOf(value)));
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
