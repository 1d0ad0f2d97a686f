/*
 * Lists today's track numbers stored in the local SMART table with status DEL, and adds scanned
 * barcodes to that table. A scan is decoded and accepted if it is the app's own barcode, or a CON
 * barcode with CON_TYPE 2. It is rejected if its track is already listed; otherwise it is inserted
 * with status DEL and the list is reloaded. nListArray is shared by populate, the list adapter and
 * the duplicate check, so it must be rebuilt after each insert.
 */
package com.solrorel.toms.cons;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ConSetActivity extends AppActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conset);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current row count into the scanner call.
                showBarcodeContinue(nListArray.size());
            }
        });

        // The adapter wraps nListArray's backing list directly, so the changes made in populate
        // appear after notifyDataSetChanged. getView inflates a fresh row on every call and
        // ignores convertView.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_delivery_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_conset_item);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()));
                return v;
            }
        });
        populate();
    }

    public void populate() {
        // Clearing first keeps repeated calls from doubling the rows.
        nListArray.asArray().clear();
        Nson nson = XConnection.DBquery("SELECT track, barcode, insertdate FROM SMART WHERE status ='DEL'  ");
        for (int i = 0; i < nson.getData("data").size(); i++) {
            // Rows inserted on other days stay in the table but are not listed or counted.
            if (isTodayActivity(getText(nson, i, "insertdate"))) {
                Nson nson1 = Nson.newObject();
                nson1.setData("text", getText(nson, i, "track"));
                nson1.setData("barcode", getText(nson, i, "barcode"));
                nListArray.addData(nson1);
            }
        }
        // Reports the filtered count, so it matches what the list shows.
        sendBarcodeCount(nListArray.size());
        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    public void onReceiveBarcode(String barcode, String type) {
        Nson nson = Barcode.decodeBarcode(barcode);

        // The track is read before validation because the duplicate check below compares against
        // it.
        String track = nson.getData("NOMOR_KIRIMAN").asString();

        // An own-format barcode skips both the CON type checks and the REF check.
        if (!Barcode.isMyBarcode(nson)) {
            if (!Barcode.isBarcodeCON(nson)) {
                if (Barcode.isBarcodeREF(nson)) {
                    showInfo("BARCODE TIDAK BOLEH REF");
                } else {
                    showInfo("BARCODE FORMAT SALAH");
                }
                return;
            }
            if (nson.getData("CON_TYPE").asInteger() != 2) {
                showInfo("BARCODE HANYA BOLEH CON DELIVERY");
                return;
            }
        }

        // Duplicates are checked case-insensitively, and only against today's listed rows.
        for (int i = 0; i < nListArray.size(); i++) {
            if (nListArray.getData(i).getData("text").asString().equalsIgnoreCase(track)) {
                showInfo("BARCODE SUDAH ADA");
                return;
            }
        }
        // Stores the insert date, profile and session along with the fields; status=DEL makes the
        // row visible to the next populate.
        XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(),
                "track=" + track,
                "barcode=" + nson.getData("BARCODE_ENCODE").asString(),
                "status=DEL");

        populate();
    }


}
