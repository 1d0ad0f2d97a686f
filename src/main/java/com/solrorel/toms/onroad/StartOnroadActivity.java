/*
 * A yes/no prompt whose text and effect depend on the MODE extra. FINISH clears ONSTARTROAD, and
 * any other MODE sets it to OK.
 */
package com.solrorel.toms.onroad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;

/**
 * Asks to start the on-road trip, or with MODE FINISH to finish it; YA sets or clears
 * ONSTARTROAD and answers RESULT_OK.
 */
public class StartOnroadActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_onroad);
		final boolean finish = getIntentStringExtra("MODE").equalsIgnoreCase("FINISH");
		((TextView) find(R.id.txtInfo)).setText(finish ? "SELESAIKAN PERJALANAN ?" : "MULAI PERJALANAN ?");
		find(R.id.btnYa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing stores an empty string, so the OK check in OnRoadActivity fails and the
				// start prompt appears again.
				setSetting("ONSTARTROAD", finish ? "" : "OK");
				setResult(RESULT_OK);
				finish();
			}
		});
		find(R.id.btnTidak).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
}
