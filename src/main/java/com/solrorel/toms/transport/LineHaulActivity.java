/*
 * Lists items with status STA from the local SMART table and adds scanned barcodes to it. onCreate
 * binds a ListView adapter to the list inside the inherited nListArray, and populate fills that
 * same list from a query and asks the view to redraw. Each accepted scan in onReceiveBarcode
 * inserts a row and calls populate again, so the new entry shows up in the list.
 */
package com.solrorel.toms.transport;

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

public class LineHaulActivity extends AppActivity {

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

        ListView listView = find(R.id.lstView, ListView.class);
        // The adapter holds the list returned by nListArray.asArray(), so populate must clear and
        // refill that list in place and must not replace it.
        listView.setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row view is inflated on each call; convertView is not reused.
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                TextView text = v.findViewById(R.id.txtTrack);
                text.setText(nListArray.getData(position).getData("text").asString());
                return v;
            }
        });
        populate();
    }

    public void populate() {
        // Clearing first stops repeated calls from listing the same rows twice.
        nListArray.asArray().clear();
        Nson query = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status = 'STA' ");
        for (int i = 0; i < query.getData("data").size(); i++) {
            Nson nson = Nson.newObject();
            nson.setData("text", getText(query, i, "track"));
            nson.setData("barcode", getText(query, i, "barcode"));
            nListArray.addData(nson);
        }
        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson nson = Barcode.decodeBarcode(text);
        // REF barcodes are rejected first. Only barcodes that pass isMyBarcode or isBarcodeCON are
        // stored, with the values taken from their BARCODE_ENCODE and NOMOR_KIRIMAN fields. Any
        // other barcode only shows a message.
        if (Barcode.isBarcodeREF(nson)) {
            showInfo("BARCODE TIDAK BOLEH REF");
        } else if (Barcode.isMyBarcode(nson) || Barcode.isBarcodeCON(nson)) {
            XConnection.DBinsert("SMART", getDBProfile(), getDBSession(),
                    "status=STA", "barcode=" + nson.getData("BARCODE_ENCODE").asString(), "track=" + nson.getData("NOMOR_KIRIMAN").asString());
            populate();
        } else {
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }
}
