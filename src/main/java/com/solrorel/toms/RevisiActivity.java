/*
 * Lists weight revisions and starts new ones. A scanned barcode that passes the checks opens
 * RevisiBeratActivity with the track number and the decoded barcode. When that screen returns
 * RESULT_OK, a REV row is stored with the returned track, barcode and data. The list is then
 * rebuilt from the REV rows that pass isTodayActivity, and their count goes to sendBarcodeCount.
 */
package com.solrorel.toms;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class RevisiActivity extends AppActivity {

	/**
	 * Request code that links startActivityForResult in onReceiveBarcode to the check in
	 * onActivityResult.
	 */
	public static final int REQUEST_REVISI = 12344;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revisi);
		setTitleUp();
		findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				showBarcodeFirst();
				
			}
		});
		
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_delivery_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = UtilityAndroid.inflate(getActivity(), R.layout.activity_revisi_item);
				// The stored data JSON holds "revisi" only when a changed weight was saved; then
				// the revised weight is shown in parentheses after the track.
				Nson nson = Nson.readNson(nListArray.getData(position).getData("data").asString());
				if (nson.containsKey("revisi"))
					((TextView) view.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("track").asString()) + " (" +nson.getData("revisi").asString() + ")");
				else 
					((TextView) view.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("track").asString()));
			 
				return view; 
			}
		});
		
		populate();
		 
	}


	public  void populate(){ 
		nListArray.asArray().clear();
		Nson nson = XConnection.DBquery(
				"SELECT track, barcode, insertdate, data FROM SMART WHERE status ='REV'  ");
		for (int i = 0; i < nson.getData("data").size(); i++) {
			if (isTodayActivity(getText(nson, i, "insertdate"))) {
				Nson field = Nson.newObject() ;
				field.setData("track", getText(nson, i, "track"));
				field.setData("barcode", getText(nson, i, "barcode"));
				field.setData("data", getText(nson, i, "data"));
				nListArray.addData(field);
			}
		}  
		// Receives the number of REV rows that passed the date filter, counted after the list is
		// rebuilt.
		sendBarcodeCount(nListArray.size());
		notifyDataSetChanged(R.id.lstView);
	} 
	
	@Override
	public void onReceiveBarcode(String text, String format) { 
		Nson barcode = Barcode.decodeBarcode(text);
		String track = barcode.getData("NOMOR_KIRIMAN").asString();
		// Accepted barcodes are the app's own or CON barcodes with CON_TYPE 2; REF and all others
		// show a message and return before the form opens.
		if (!Barcode.isMyBarcode(barcode)) {
			if (Barcode.isBarcodeCON(barcode)) {
				// The empty branch lets CON_TYPE 2 fall through to open the revision form.
				if (barcode.getData("CON_TYPE").asInteger() == 2) {
					
				} else {
					showInfo("BARCODE HANYA BOLEH CON DELIVERY");
					return;
				}
			} else {
				if (Barcode.isBarcodeREF(barcode)) { 		
					showInfo("BARCODE TIDAK BOLEH REF");  
		 	
				} else { 
					showInfo("BARCODE FORMAT SALAH");
				}
				return;
			} 
		}  
		

		// The whole decoded barcode goes along as JSON, so the form can read the original charge
		// and weight from it.
		Intent intent = new Intent(getActivity(),RevisiBeratActivity.class);
		intent.putExtra("track", track);
		intent.putExtra("barcode", barcode.toJson());
		startActivityForResult(intent, REQUEST_REVISI); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled form inserts nothing. Each confirmed revision inserts a new REV row, with no
		// isExist check, and the "data" extra is absent when the weight was unchanged.
		if (requestCode == REQUEST_REVISI && resultCode == RESULT_OK) {
			XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), 
					"track=" + getIntentStringExtra(data, "track"),
					"barcode=" + getIntentStringExtra(data, "barcode"),
					"status=REV", 
					"data=" + getIntentStringExtra(data, "data"));
			
		populate();
		}

	}

}
