/*
 * Records returned items. It works like the outgoing screen, but stores RET rows. Only barcodes
 * accepted by isMyBarcode are stored, so CON barcodes fall through to the unknown-barcode message.
 * After each insert, the list is rebuilt from the RET rows that pass isTodayActivity.
 */
package com.solrorel.toms;

import android.os.Bundle;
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

public class ReturnActivity extends AppActivity {

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return); 
		setTitleUp();
		findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBarcodeContinue();
					
			}
		});
		
		// The adapter shares nListArray.asArray() with populate and shows each row's track through
		// formatBarcodeView.
		find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) { 
				View view = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
				((TextView) view.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()));
			 
				return view;
			}
		});

		populate();
	}
	
	public  void populate(){ 
		// The shared list is cleared first so repeated calls after each insert rebuild the list
		// and do not append to it.
		nListArray.asArray().clear();	
		Nson nson = XConnection.DBquery(
				"SELECT track, barcode, insertdate FROM SMART WHERE status = 'RET' ");
		for (int i = 0; i < nson.getData("data").size(); i++) {
			// The query fetches all RET rows; the insertdate filter keeps only those that pass
			// isTodayActivity.
			if (isTodayActivity(getText(nson, i, "insertdate"))) {
				Nson field = Nson.newObject() ;
				field.setData("text", getText(nson, i, "track"));
				field.setData("barcode", getText(nson, i, "barcode"));
				nListArray.addData(field);
			}
		}	
	 
		notifyDataSetChanged(R.id.lstView);
	} 
  	 
	@Override
	public void onReceiveBarcode(String text, String format) {
			Nson barcode =  Barcode.decodeBarcode(text);
			// REF is checked before the accept test, so such barcodes get their own message.
			if (Barcode.isBarcodeREF(barcode)) { 
				showInfo("BARCODE TIDAK BOLEH REF");
			} else if (Barcode.isMyBarcode(barcode)) {
				// Duplicates by track are ignored without feedback; a new row is followed by a
				// full repopulate.
				if (!isExist(barcode.getData("NOMOR_KIRIMAN").asString())){
					XConnection.DBinsert("SMART",  getDBInDate(), getDBProfile(), getDBSession(), 
								"status=RET" ,
								"barcode=" + barcode.getData("BARCODE_ENCODE").asString(),
								"track=" + barcode.getData("NOMOR_KIRIMAN").asString());
					
					populate();
				}
			} else { 
				showInfo("BARCODE TIDAK DIKENAL");
			}
	}

}
