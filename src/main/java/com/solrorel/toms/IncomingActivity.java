/*
 * Lists the shipments recorded today with status INC in the local SMART table and adds new ones
 * from barcode scans. onReceiveBarcode inserts own barcodes once per track and then calls
 * populate, which rebuilds nListArray from the table for the list adapter. REF barcodes are
 * refused with a message, and every other kind is reported as unknown.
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

public class IncomingActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });

        // The adapter shares nListArray's backing array, so populate's clear and addData are what
        // it displays. Each row inflates a new view and shows the formatted track.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()));
                return v;
            }
        });

        populate();
    }

    public void populate() {
        // The list is cleared before rereading so that each refresh does not duplicate rows.
        nListArray.asArray().clear();

        Nson nson = XConnection.DBquery("SELECT track, barcode, insertdate FROM SMART WHERE status = 'INC' ");
        for (int i = 0; i < nson.getData("data").size(); i++) {
            // Only rows inserted today are listed; older INC rows remain in the table.
            if (isTodayActivity(getText(nson, i, "insertdate"))) {
                Nson field = Nson.newObject();
                field.setData("text", getText(nson, i, "track"));
                field.setData("barcode", getText(nson, i, "barcode"));
                nListArray.addData(field);
            }
        }

        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson barcode = Barcode.decodeBarcode(text);
        if (Barcode.isMyBarcode(barcode)) {
            // The isExist check keeps a rescanned track from being inserted twice. Unlike
            // InStationActivity, CON barcodes are not accepted here and end in the unknown branch.
            if (!isExist(barcode.getData("NOMOR_KIRIMAN").asString())) {
                XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=INC", "barcode=" + barcode.getData("BARCODE_ENCODE").asString(), "track=" + barcode.getData("NOMOR_KIRIMAN").asString());
                populate();
            }
        } else if (Barcode.isBarcodeREF(barcode)) {
            showInfo("BARCODE TIDAK BOLEH REF");
        } else {
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }
}
