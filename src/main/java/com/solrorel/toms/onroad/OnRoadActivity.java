/*
 * The courier's on-road menu. The two pickup buttons open PUP_StatusActivity with ORIGIN USER or
 * DOP, and the delivery button opens Pod1_StatusActivity. Until the ONSTARTROAD setting reads OK,
 * it first asks StartOnroadActivity for a result and closes itself unless the trip was started.
 */
package com.solrorel.toms.onroad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.pod.Pod1_StatusActivity;
import com.solrorel.toms.pup.PUP_StatusActivity;

/**
 * PUP & DEL, the courier's hub: starts the trip first, then offers pickup from a customer (PUP
 * USER) or a drop point (PUP DOP), and delivery (POD).
 */
public class OnRoadActivity extends AppActivity {

	private static final int REQUEST_START_ONROAD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onroad);
		setTitleUp();
		find(R.id.btnPupUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPup("USER");
			}
		});
		find(R.id.btnPupDop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPup("DOP");
			}
		});
		find(R.id.btnPod).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), Pod1_StatusActivity.class));
			}
		});
		// Checked on every onCreate. Once StartOnroadActivity stores OK, the prompt is skipped
		// until that setting is cleared again.
		if (!getSetting("ONSTARTROAD").equalsIgnoreCase("OK")) {
			startActivityForResult(new Intent(this, StartOnroadActivity.class), REQUEST_START_ONROAD);
		}
	}

	private void openPup(String origin) {
		Intent intent = new Intent(getActivity(), PUP_StatusActivity.class);
		intent.putExtra("ORIGIN", origin);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the start prompt or pressing TIDAK returns a result other than RESULT_OK,
		// which closes this menu as well.
		if (requestCode == REQUEST_START_ONROAD && resultCode != RESULT_OK) {
			finish();
		}
	}
}
