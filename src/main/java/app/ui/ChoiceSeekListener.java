package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ChoiceSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final C0.d_2 holder;
	public final int[] values;
	public final TextView label;
	public final B0.b formatter;

	public ChoiceSeekListener(C0.d_2 holder, int[] values, TextView label, B0.b formatter) {
		this.holder = holder;
		this.values = values;
		this.label = label;
		this.formatter = formatter;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int[] values = this.values;
		// The holder stores the chosen entry of values, not the raw progress, and the label shows
		// it through formatter.
		int value = values[W.l_2.c(progress, w0.g_2.b(values))];
		this.holder.a = value;
		this.label.setText((CharSequence) this.formatter.c(Integer.valueOf(value)));
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
