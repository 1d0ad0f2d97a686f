/*
 * Lets the user scan shipment barcodes and keeps a local list of the scanned tracks stored with
 * status PUP. A broadcast receiver is registered in onCreate and unregistered in onDestroy. It
 * handles "com.smart.barcode" intents addressed to this activity and passes the scanned text to
 * OnReceiveBarcode. That method rejects unrecognised formats and duplicate tracks by broadcasting
 * "com.smart.message"; otherwise it inserts a SMART row and calls populate. populate rebuilds
 * nPopulate from the database, updates the title count and binds the list adapter inside a
 * progress-bar task.
 */
package com.solrorel.toms.pup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class PUP_CariActivity extends AppActivity {
    /**
     * Only intents whose "rcode" extra equals this activity's full class name are handled, so
     * scans requested by other screens are ignored. String.valueOf turns a missing extra into the
     * text "null" instead of throwing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.smart.barcode")) {
                String rcode = String.valueOf(intent.getStringExtra("rcode"));
                if (rcode.equalsIgnoreCase(getActivity().getClass().getName())) {
                    String text = String.valueOf(intent.getStringExtra("text"));
                    String format = String.valueOf(intent.getStringExtra("format"));
                    OnReceiveBarcode(text, format);

                }
            }
        }
    };

    /**
     * Holds one object per PUP row, with key "text" set to its track. populate replaces it whole,
     * and both the duplicate check and the adapter's getView read it.
     */
    Nson nPopulate = Nson.newArray();
    private boolean showmanual = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_cari);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The title starts without a count; populate immediately overwrites it with the number of
        // loaded rows.
        setTitleCount(0);
        populate((ListView) findViewById(R.id.lstView));

        // This registration must stay paired with unregisterReceiver in onDestroy, which throws if
        // the receiver was never registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.barcode");
        registerReceiver(receiver, filter);

    }

    /**
     * A count of zero shows the bare title; for example, a count of 3 shows "CARI NOMOR KIRIMAN
     * (3)".
     */
    private void setTitleCount(int count) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (count == 0) {
                actionBar.setTitle("CARI NOMOR KIRIMAN ");
            } else {
                actionBar.setTitle("CARI NOMOR KIRIMAN (" + count + ")");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }


    /**
     * Returns a message string when the scan is rejected and null when it is stored.
     */
    private String OnReceiveBarcode(String text, String format) {
        Nson barcode = Barcode.decodeBarcode(text);
        String track = barcode.getData("NOMOR_KIRIMAN").asString();
        if (Barcode.isMyBarcode(barcode)) {
            // Compares the decoded track case-insensitively with every loaded entry, so scanning
            // the same label twice only shows "Track sudah ada" and stores nothing.
            for (int i = 0; i < nPopulate.size(); i++) {
                if (nPopulate.getData(i).getData("text").asString().equalsIgnoreCase(track)) {
                    Intent intent = new Intent();
                    intent.setAction("com.smart.message");
                    intent.putExtra("title", "Track sudah ada");
                    intent.putExtra("message", track);
                    sendBroadcast(intent);
                    return "Track sudah ada";
                }
            }
            // Stores the raw scanned text, the decoded track and status PUP. The list is then
            // reloaded from the database, so the new row appears and the title count rises.
            XConnection.DBinsert("SMART", "barcode=" + text, "track=" + track, "status=PUP");

            populate((ListView) findViewById(R.id.lstView));
            return null;
        } else {
            // Reached when Barcode.isMyBarcode does not accept the decoded barcode; the track is
            // still sent as the message text.
            Intent intent = new Intent();
            intent.setAction("com.smart.message");
            intent.putExtra("title", "Format Track Salah");
            intent.putExtra("message", track);
            sendBroadcast(intent);
            return "Format Track Salah";
        }
    }


    /**
     * Must run on the UI thread, because it reads the database and touches the action bar before
     * the progress task starts.
     */
    public void populate(ListView v) {
        nPopulate = Nson.newArray();

        Cursor cursor = XConnection.DBexecute("SELECT * FROM SMART WHERE status ='PUP' ");
        if (cursor != null) {
            // moveToLast followed by moveToNext parks the cursor past the last row, so each
            // moveToPrevious steps back one row. Rows are therefore read in reverse query order,
            // and with no rows the loop body never runs.
            cursor.moveToLast();
            cursor.moveToNext();
            while (cursor.moveToPrevious()) {
                nPopulate.addData(Nson.newObject().setData("text", cursor.getString(cursor.getColumnIndex("track"))));
            }
            cursor.close();
        }

        setTitleCount(nPopulate.size());

        // The background part only sets "{}" as its result; the list content comes from nPopulate,
        // which is already filled above.
        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {

            @Override
            public void run() {
                AppApplication.getInstance().getArgsData();
                setResult("{}");
            }

            @Override
            public void runOnUI(Object... objects) {

                ListView listView = (ListView) objects[0];
                Nson n = Nson.readJson(String.valueOf(getResult()));

                if (!n.getData("ERROR").asString().equalsIgnoreCase("") && n.getData("error").asString().equalsIgnoreCase("")) {
                }

                // getView ignores convertView and the adapter's own items. It inflates a fresh
                // delivery item view on every call and reads the track from nPopulate by position.
                ArrayAdapter<Vector<String>> arrayAdapter = new ArrayAdapter<Vector<String>>(
                        getActivity(), R.layout.activity_home_item, nPopulate.asArray()) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_delivery_item);
                        ((TextView) v.findViewById(R.id.txtTrack)).setText(nPopulate.getData(position).getData("text").asString());
                        return v;
                    }
                };
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView arg0, View view, int pos, long arg3) {

                    }
                });


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
