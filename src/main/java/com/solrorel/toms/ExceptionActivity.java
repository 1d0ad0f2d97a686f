/*
 * Records parcel exceptions by scanning an own shipment label, opening TransportInputActivity for
 * a result and storing a RESULT_OK reply as a SMART row with status EXC. The list adapter and
 * populate share nListArray. populate clears that live list, refills it with today's EXC rows and
 * notifies the list view, so the adapter shows the new rows without being replaced.
 */
package com.solrorel.toms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.transport.TransportInputActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

/**
 * EXCEPTION: a scanned parcel gets an exception code and a note from the exception picker, stored
 * as a row with status EXC; today's are listed.
 */
public class ExceptionActivity extends AppActivity {

	/**
	 * Request code checked in onActivityResult; only replies to this request are stored.
	 */
	private static final int REQUEST_EXCEPTION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		setTitleUp();

		findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBarcodeFirst();
			}
		});

		// The adapter wraps the list returned by asArray, so clearing and adding through
		// nListArray in populate changes what it shows. Each row is inflated fresh and convertView
		// is ignored.
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_exception_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) UtilityAndroid.inflate(getActivity(), R.layout.activity_exception_item);
				v.setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()) + " " + nListArray.getData(position).getData("exception").asString());
				return v;
			}
		});

		populate();
	}

	public void populate() {
		nListArray.asArray().clear();
		// Every EXC row is read, and rows are kept for today in Java with isTodayActivity on
		// insertdate, not in the SQL.
		Nson nSmart = XConnection.DBquery("SELECT track, barcode, data, insertdate FROM SMART WHERE status = 'EXC' ");
		for (int i = 0; i < nSmart.getData("data").size(); i++) {
			if (isTodayActivity(getText(nSmart, i, "insertdate"))) {
				Nson nson = Nson.newObject();
				nson.setData("text", getText(nSmart, i, "track"));
				// The data column holds the picker's JSON reply; its exception field is the text
				// shown after the track.
				nson.setData("exception", Nson.readJson(getText(nSmart, i, "data")).getData("exception").asString());
				nListArray.addData(nson);
			}
		}
		notifyDataSetChanged(R.id.lstView);
	}

	@Override
	public void onReceiveBarcode(String text, String format) {
		Nson barcode = Barcode.decodeBarcode(text);
		// Only KIRIMAN labels are accepted; CON, REF and unreadable codes get the unknown-barcode
		// message.
		if (Barcode.isMyBarcode(barcode)) {
			Intent intent = new Intent(getActivity(), TransportInputActivity.class);
			intent.putExtra("track", barcode.getData("NOMOR_KIRIMAN").asString());
			intent.putExtra("barcode", barcode.getData("BARCODE_ENCODE").asString());
			startActivityForResult(intent, REQUEST_EXCEPTION);
		} else {
			showInfo("BARCODE TIDAK DIKENAL");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EXCEPTION && resultCode == Activity.RESULT_OK) {
			// Stores the picker's returned extras as columns, along with the insert date, profile
			// and session from the base activity, then rebuilds the list.
			XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=EXC",
					"data=" + getIntentStringExtra(data, "data"),
					"track=" + getIntentStringExtra(data, "track"),
					"barcode=" + getIntentStringExtra(data, "barcode"));
			populate();
		}
	}
}
