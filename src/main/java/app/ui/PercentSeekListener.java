/*
 * Keeps a shared IntRef in step with a seek bar and shows the value followed by a percent sign.
 */
package app.ui;

import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;

import android.widget.SeekBar;
import android.widget.TextView;

public final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {

	public final Ref.IntRef state;
	public final TextView label;

	public PercentSeekListener(Ref.IntRef intRef, TextView textView) {
		this.state = intRef;
		this.label = textView;
	}

	public final void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
		// Progress is clamped to 0..100, so 130 is stored and shown as 100%.
		state.element = RangesKt.coerceIn(percent, 0, 100);
		label.setText(state.element + "%");
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
