/*
 * Accepts codes from the text field and hands each one on, either as an activity result or as a
 * broadcast, depending on the launching intent's extras. A receiver registered for the screen's
 * lifetime updates the count and info text, or closes the screen.
 */
package com.solrorel.toms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrorel.toms.app.AppActivity;

/**
 * The scanner screen: a code is typed (a hardware scanner types it too) and sent. Without "rcode"
 * the first code is returned as the result; with "rcode" each code is broadcast to that screen as
 * com.smart.barcode, and the screen stays open ("first" closes it after one code). It shows the
 * count and messages that com.smart.message brings, and closes on its action "finish".
 */
public class BarcodeActivity extends AppActivity {

	/**
	 * Sent as the format of every code, since codes here are typed rather than decoded from
	 * images.
	 */
	private static final String FORMAT = "TEXT";

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getIntentStringExtra(intent, "action").equalsIgnoreCase("finish")) {
				finish();
				return;
			}
			if (intent.hasExtra("count")) {
				((TextView) find(R.id.txtCount)).setText(getIntentStringExtra(intent, "count"));
			}
			// Title and message are joined with a space; only a non-empty result replaces the info
			// text, so a broadcast that carries only a count leaves the text as it was.
			String message = (getIntentStringExtra(intent, "title") + " " + getIntentStringExtra(intent, "message")).trim();
			if (!message.equals("")) {
				((TextView) find(R.id.txtInfo)).setText(message);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);
		// The starting count is an int extra, while broadcasts are read as text.
		if (getIntent().hasExtra("count")) {
			((TextView) find(R.id.txtCount)).setText(String.valueOf(getIntent().getIntExtra("count", 0)));
		}
		find(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanned();
			}
		});
		((EditText) find(R.id.txtBarcode)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as an Enter key, submits the code; returning true
				// consumes it.
				scanned();
				return true;
			}
		});
		registerReceiver(messageReceiver, new IntentFilter("com.smart.message"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the screen.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	private void scanned() {
		EditText txtBarcode = find(R.id.txtBarcode);
		String text = txtBarcode.getText().toString().trim();
		// The field is cleared before the empty check, so the next code always starts in an empty
		// field.
		txtBarcode.setText("");
		if (text.equals("")) {
			return;
		}
		Intent intent = new Intent();
		// Each value goes under both an upper-case and a lower-case key, so readers of either
		// spelling find it.
		intent.putExtra("TEXT", text);
		intent.putExtra("FORMAT", FORMAT);
		intent.putExtra("text", text);
		intent.putExtra("format", FORMAT);
		if (getIntent().hasExtra("rcode")) {
			intent.setAction("com.smart.barcode");
			// The broadcast carries the same rcode that started this screen.
			intent.putExtra("rcode", getIntentStringExtra("rcode"));
			sendBroadcast(intent);
			if (getIntent().hasExtra("first")) {
				finish();
			}
		} else {
			intent.putExtra("SESSION", getIntentStringExtra("SESSION"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
