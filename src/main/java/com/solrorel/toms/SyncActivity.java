/*
 * Shows the SMART rows whose sync column is empty or NULL, with the user name, last downlink and
 * uplink times and a sync progress bar drawn into the first row. The button asks SmartService for
 * SYNC_NOW. The service's broadcasts on com.solrorel.toms.service are received from onCreate until
 * onDestroy, and reload the list when they come from syncActivity with status finish or done.
 * populate rebuilds the list and reports the count through sendBarcodeCount. bstate records the
 * service state last drawn, so that the receiver can redraw when the state changes.
 */
package com.solrorel.toms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.service.SmartService;
import com.smart.data.Nson;

import java.util.Vector;

public class SyncActivity extends AppActivity {

    /**
     * This is the sync-service state as of the last time row 0 was drawn. The receiver compares it
     * with the live state to decide whether a redraw is needed.
     */
    private boolean bstate = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // String.valueOf turns a missing extra into the text "null", so these comparisons
                // fail quietly instead of throwing.
                if (String.valueOf(intent.getStringExtra("Origin")).equalsIgnoreCase("syncActivity")) {
                    if (String.valueOf(intent.getStringExtra("status")).equalsIgnoreCase("finish") || String.valueOf(intent.getStringExtra("status")).equalsIgnoreCase("done")) {
                        populate();
                    }

                }
            }

            // This check runs for every broadcast on the action, whatever its origin. A service
            // starting or stopping therefore redraws row 0 and its progress bar, even when no
            // reload happened.
            if (bstate != AppApplication.getInstance().isSyncService()) {
                notifyDataSetChanged(R.id.lstView);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        setTitleUp("PROFILE");

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SmartService.class);
                intent.putExtra("ACTION", "SYNC_NOW");
                startService(intent);
            }
        });

        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_sync_item, nListArray.asArray()) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_sync_item);


                // Position 0 uses a separate layout that adds the header details to that row's own
                // status. With no rows in the list, none of the header is shown.
                if (position == 0) {
                    v = UtilityAndroid.inflate(getActivity(), R.layout.activity_sync_item_f1);

                    ((TextView) v.findViewById(R.id.txtInfo)).setText("NAME : " + UtilityAndroid.getSetting(getActivity(), "N-USER", ""));

                    // Both times are read from settings, where setStateDownLink stores the
                    // downlink time. They are shown as hour:minute, then day/month/two-digit year.
                    String dtime = Utility.formatDate(Utility.getDateTime(UtilityAndroid.getSetting(getActivity(), "N-DOWNLINK-TIME", "")), "HH:mm dd/MM/yy");
                    String utime = Utility.formatDate(Utility.getDateTime(UtilityAndroid.getSetting(getActivity(), "N-UPLINK-TIME", "")), "HH:mm dd/MM/yy");

                    findView(v, R.id.txtp1, TextView.class).setText("Last DownLink : " + dtime);
                    findView(v, R.id.txtp2, TextView.class).setText("Last UpLink : " + utime);

                    // bstate is refreshed while drawing, so it matches what is on screen and not
                    // merely the last broadcast.
                    bstate = AppApplication.getInstance().isSyncService();
                    if (bstate)
                        findView(v, R.id.pbar1, ProgressBar.class).setVisibility(View.VISIBLE);
                    else
                        findView(v, R.id.pbar1, ProgressBar.class).setVisibility(View.GONE);

                    ((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("status").asString());
                } else {
                    ((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("status").asString());
                }

                return v;
            }
        });

        // The list is filled before the receiver is registered, so a finish broadcast can only
        // arrive after the first load.
        populate();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.solrorel.toms.service");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so it cannot call populate on a destroyed
        // activity.
        unregisterReceiver(receiver);
    }

    public void populate() {
        nListArray.asArray().clear();
        // Rows are selected by their sync column only, whatever their status, so STA and other
        // statuses appear together.
        Nson nson = XConnection.DBquery("SELECT track, barcode, status FROM SMART WHERE (sync ='' OR sync IS NULL) ");

        for (int i = 0; i < nson.getData("data").size(); i++) {
            Nson field = Nson.newObject();
            field.setData("text", getText(nson, i, "track"));
            field.setData("barcode", getText(nson, i, "barcode"));
            field.setData("status", getText(nson, i, "status"));

            nListArray.addData(field);
        }

        // The count reported is the number of rows the query returned, which is also the number of
        // list entries added above.
        sendBarcodeCount(nson.getData("data").size());
        notifyDataSetChanged(R.id.lstView);
    }

    /**
     * Records the current time as the downlink time that row 0 displays. It is static so that
     * callers outside this activity can use it with any Context.
     */
    public static void setStateDownLink(Context context) {
        UtilityAndroid.setSetting(context, "N-DOWNLINK-TIME", Utility.Now());
    }

}
