/*
 * Lists today's cost entries from the local SMART table and records new ones. The add button opens
 * BiayaInputActivity for a result. When that returns OK, onActivityResult inserts a SMART row with
 * status BYO and calls populate again. populate reads every BYO row and keeps those that
 * isTodayActivity accepts by insert date. It parses each kept row's data JSON into nListArray, and
 * the adapter set up in onCreate shows label, type, amount and description from it.
 */
package com.solrorel.toms.biaya;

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
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

import java.util.Vector;

public class BiayaActivity extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaya);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the code onActivityResult checks before saving anything.
                Intent intent = new Intent(getActivity(), BiayaInputActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        ListView listView = find(R.id.lstView, ListView.class);
        // The adapter is built once over nListArray. Later, populate refills nListArray and
        // notifies the list view instead of creating a new adapter.
        listView.setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_exception_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vLink = UtilityAndroid.inflate(getActivity(), R.layout.activity_biaya_item);
                ((TextView) vLink.findViewById(R.id.txtLabel)).setText(nListArray.getData(position).getData("label").asString());
                ((TextView) vLink.findViewById(R.id.txtType)).setText(nListArray.getData(position).getData("type").asString());
                ((TextView) vLink.findViewById(R.id.txtRp)).setText(nListArray.getData(position).getData("nilai").asString());
                ((TextView) vLink.findViewById(R.id.txtKet)).setText(nListArray.getData(position).getData("keterangan").asString());
                return vLink;
            }
        });

        populate();
    }

    public void populate() {
        // The list is emptied first so repeated calls, such as the one after each saved entry, do
        // not duplicate rows.
        nListArray.asArray().clear();
        Nson nSmart = XConnection.DBquery("SELECT track, barcode, data, insertdate " +
                " FROM SMART WHERE status = 'BYO' ");
        for (int i = 0; i < nSmart.getData("data").size(); i++) {
            // Rows from other days stay in the table but are not shown.
            if (isTodayActivity(getText(nSmart, i, "insertdate"))) {
                Nson nson = Nson.newObject();
                nson.setData("text", getText(nSmart, i, "track"));
                nson.setData("barcode", getText(nSmart, i, "barcode"));

                Nson nData = Nson.readNson(getText(nSmart, i, "data"));
                nson.setData("label", nData.getData("label").asString());
                nson.setData("type", nData.getData("type").asString());
                // The input screen stores the amount under jumlah. It is renamed to nilai here
                // because getView reads nilai.
                nson.setData("nilai", nData.getData("jumlah").asString());
                nson.setData("keterangan", nData.getData("keterangan").asString());
                nListArray.addData(nson);
            }
        }
        notifyDataSetChanged(R.id.lstView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the request started by the add button is stored, so
        // cancelling the input screen adds nothing.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            String track = getIntentStringExtra(data, "track");
            String barcode = getIntentStringExtra(data, "barcode");
            String sdata = getIntentStringExtra(data, "data");
            String image = getIntentStringExtra(data, "image");

            // populate filters on status=BYO, so the new row appears in the list after the
            // populate call that follows.
            XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(),
                    "status=BYO", "data="+sdata, "track="+track, "barcode="+barcode, "s3="+image);
            populate();
        }
    }
}
