package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {

	public final C0.d_2 state;
	public final TextView label;

	public PercentSeekListener(C0.d_2 intRef, TextView textView) {
		this.state = intRef;
		this.label = textView;
	}

	public final void onProgressChanged(SeekBar seekBar, int percent, boolean fromUser) {
		// The label shows the stored value followed by a percent sign, so 40 displays as "40%".
		state.a = W.l_2.b(percent, 0, 100);
		label.setText(state.a + "%");
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
