/*
 * Lists the tracking numbers put into station status today, and adds new ones from barcode scans.
 * onCreate wires the barcode button and a list adapter over the inherited nListArray, then calls
 * populate. populate reloads the SMART rows with status STA, keeps only those that isTodayActivity
 * accepts, and refreshes the list. onReceiveBarcode stores an accepted scan as a new STA row
 * unless its tracking number is already stored, then repopulates so the new row appears.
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

public class StationActivity extends AppActivity {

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

        // Each row view is inflated fresh instead of reusing convertView. It shows the "text"
        // field, which populate fills from the track column, passed through formatBarcodeView.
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
        // Clearing first stops repeated calls from appending duplicate rows.
        nListArray.asArray().clear();
        Nson nson = XConnection.DBquery("SELECT track, barcode, insertdate FROM SMART WHERE status = 'STA' ");

        for (int i = 0; i < nson.getData("data").size(); i++) {
            // Rows are filtered on the insertdate text, so rows from other days never reach the
            // list.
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
    public void onReceiveBarcode(String barcode, String format) {
        Nson barcodeScan = Barcode.decodeBarcode(barcode);
        if (Barcode.isBarcodeREF(barcodeScan)) {
            showInfo("BARCODE TIDAK BOLEH REF");

        } else if (Barcode.isMyBarcode(barcodeScan) || Barcode.isBarcodeCON(barcodeScan)) {

            // A repeat scan of a stored tracking number does nothing: it adds no row, shows no
            // message and does not repopulate.
            if (!isExist(barcodeScan.getData("NOMOR_KIRIMAN").asString())) {
                // Status STA is what makes populate's query pick this row up. The encoded barcode
                // and the tracking number both come from the decoded scan.
                XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(),
                        "status=STA", "barcode=" + barcodeScan.getData("BARCODE_ENCODE").asString(), "track=" + barcodeScan.getData("NOMOR_KIRIMAN").asString());

                populate();
            }
        } else {
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }

}
