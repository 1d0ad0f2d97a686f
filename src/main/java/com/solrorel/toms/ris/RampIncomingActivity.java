/*
 * Shows the shipments stored locally with status STA and lets the user add more by scanning
 * barcodes. The list adapter reads rows from the inherited nListArray. populate reloads that list
 * from the local SMART table, and onReceiveBarcode inserts one row per accepted scan and then
 * calls populate so the new row appears. The adapter is attached before the first populate because
 * populate ends by notifying the list view.
 */
package com.solrorel.toms.ris;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class RampIncomingActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });

        // getView ignores the adapter's own item and reads the "text" value from nListArray at the
        // same position; it inflates a new row view on every call instead of reusing convertView.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),
                R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                TextView text = (TextView) v.findViewById(R.id.txtTrack);
                text.setText(nListArray.getData(position).getData("text").asString());
                return v;
            }
        });

        populate();

    }

    /**
     * Rebuilds nListArray from every SMART row whose status is STA, putting track under "text" for
     * display and keeping barcode beside it, then refreshes the list. Clearing first keeps
     * repeated calls from stacking duplicate rows.
     */
    public void populate() {
        nListArray.asArray().clear();
        Nson nson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status = 'STA' ");
        // The loop runs once per element of the result's "data", so an empty result leaves the
        // list empty.
        for (int i = 0; i < nson.getData("data").size(); i++) {
            Nson field = Nson.newObject();
            field.setData("text", getText(nson, i, "track"));
            field.setData("barcode", getText(nson, i, "barcode"));
            nListArray.addData(field);
        }
        notifyDataSetChanged(R.id.lstView);
    }


    /**
     * REF barcodes are refused, own or CON barcodes are stored as a new STA row with the encoded
     * barcode and shipment number, and anything else is reported as unknown. Nothing here checks
     * for an existing row, so scanning the same label twice inserts it twice.
     */
    @Override
    public void onReceiveBarcode(String code, String format) {
        Nson barcode = Barcode.decodeBarcode(code);
        if (Barcode.isBarcodeREF(barcode)) {
            showInfo("BARCODE TIDAK BOLEH REF");
        }else if(Barcode.isMyBarcode(barcode) || Barcode.isBarcodeCON(barcode)) {
            XConnection.DBinsert("SMART",getDBProfile(),getDBSession(),"status=STA",
                    "barcode="+barcode.getData("BARCODE_ENCODE").asString(),
                    "track="+barcode.getData("NOMOR_KIRIMAN").asString());
            populate();
        }else{
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }
}
