/*
 * Lists every SMART row with status STA, with no date filter, and adds scanned barcodes to that
 * table. A scan is decoded and a REF barcode is rejected. Anything that is neither the app's own
 * format nor a CON barcode is also rejected. The rest is inserted with status STA, and populate
 * rebuilds nListArray, which backs the list adapter.
 */
package com.solrorel.toms.kasbon;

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

public class KasbonActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the CON screen, no count is passed to the scanner call.
                showBarcodeContinue();
            }
        });

        // Rows are inflated anew on each getView and show only the track text.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                ((TextView) view.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("text").asString());
                return view;
            }
        });
        populate();
    }

    public void populate() {
        // Clears before reloading so rows are not appended twice.
        nListArray.asArray().clear();
        Nson result = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status = 'STA' ");
        for (int i = 0; i < result.getData("data").size(); i++) {
            Nson nson = Nson.newObject();
            nson.setData("text", getText(result, i, "track"));
            nson.setData("barcode", getText(result, i, "barcode"));
            nListArray.addData(nson);
        }
        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    public void onReceiveBarcode(String barcode, String type) {
        Nson nson = Barcode.decodeBarcode(barcode);
        // REF is tested first, so a REF barcode is refused even if it would also match the app's
        // own format.
        if (Barcode.isBarcodeREF(nson)) {
            showInfo("BARCODE TIDAK BOLEH REF");
            return;
        }
        // Both tests must fail to reject, so passing either one admits the scan.
        if (!Barcode.isMyBarcode(nson) && !Barcode.isBarcodeCON(nson)) {
            showInfo("BARCODE TIDAK DIKENAL");
            return;
        }

        // Unlike the CON insert, no insert date is passed; the fields go as key=value strings
        // taken from the decoded barcode.
        XConnection.DBinsert("SMART", getDBProfile(), getDBSession(), "status=STA", "barcode=" + nson.getData("BARCODE_ENCODE").asString(), "track=" + nson.getData("NOMOR_KIRIMAN").asString());
        populate();
    }
}
