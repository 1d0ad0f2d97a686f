/*
 * Shows the STA rows of the local SMART table and adds scanned barcodes to that table. onCreate
 * binds an adapter to the list inside the inherited nListArray and then calls populate, which
 * refills that list from a query and triggers a redraw. An accepted scan inserts a row and runs
 * populate again, so the list picks up the new entry.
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

public class TransportListActivity extends AppActivity {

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
        // The adapter keeps the list from nListArray.asArray(), so updates must change that same
        // list in place; assigning a new list would leave the view showing the old one.
        listView.setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Each call inflates a fresh row view and ignores convertView.
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                TextView text = v.findViewById(R.id.txtTrack);
                text.setText(nListArray.getData(position).getData("text").asString());
                return v;
            }
        });
        populate();
    }

    public void populate() {
        // Emptying the list before the query keeps a reload from duplicating rows.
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
        // REF barcodes are refused. Only barcodes that pass isMyBarcode or isBarcodeCON are
        // inserted with status STA, using the decoded BARCODE_ENCODE and NOMOR_KIRIMAN values, and
        // any other barcode shows a message.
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
