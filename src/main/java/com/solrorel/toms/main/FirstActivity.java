/*
 * A routing screen with no layout; the N-LOG check ignores case, so "ok" also counts.
 */
package com.solrorel.toms.main;

import android.content.Intent;
import android.os.Bundle;

import com.solrorel.toms.LoginActivity;
import com.solrorel.toms.app.AppActivity;

/**
 * The launcher: opens the home screen after a good login (N-LOG "OK"), else the login screen.
 */
public class FirstActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSetting("N-LOG").equalsIgnoreCase("OK")) {
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Finishing removes this screen, so pressing back from the next screen does not return
		// here.
		finish();
	}
}
