/*
 * Confirmation screen whose save button asks a yes/no question and then posts the app's argument
 * map to the "most.mostpembayaran" server endpoint on a background thread. A reply without ERROR
 * clears the LISTLABEL setting and the DOP rows in TERIMA and REFMAP, then reopens OnRoadActivity
 * and finishes. Any other reply shows its ERROR text. Both the back key and the home arrow go
 * through doubleBackPressed.
 */
package com.solrorel.toms.pup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import com.solrorel.InternetX;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.onroad.OnRoadActivity;
import com.smart.data.Nson;

import java.util.Map;

public class PUP_KeteranganActivity extends AppActivity {

    private Nson spnStatus = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_keterangan);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitleCount(0);

        findViewById(R.id.tblSimpan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "YA" button has a listener, so choosing "TIDAK" just closes the dialog
                // without sending.
                Messagebox.showDialog(getActivity(), "SIMPAN DATA", "TRANSAKSI AKAN DISIMPAN KESERVER ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendtoServer();
                    }
                }, null);
            }
        });

    }


    private void sendtoServer() {
        runOnActionThread(new RunnableX() {
            @Override
            public void run() {

                Map<String, String> args = AppApplication.getInstance().getArgsData();

                // The network call runs inside run() on the action thread, and the parsed reply is
                // handed to runOnUI through setResult.
                String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostpembayaran"), args);
                setResult(Nson.readJson(res));
            }

            @Override
            public void runOnUI() {
                Nson nRes = (Nson) getResult();

                // An empty ERROR field is treated as success; only then is local data deleted.
                if (nRes.getData("ERROR").asString().equals("")) {
                    UtilityAndroid.setSetting(getActivity(), "LISTLABEL", "[]");
                    XConnection.DBdelete("TERIMA", "status=?", new String[]{"DOP"});
                    XConnection.DBdelete("REFMAP", "status=?", new String[]{"DOP"});

                    callbackA();
                } else {
                    showInfo(nRes.getData("ERROR").asString());
                }


            }
        });
    }

    /**
     * Clear-top and clear-task flags are set and this screen is finished, so pressing back from
     * OnRoadActivity does not return here.
     */
    private void callbackA() {
        Intent intent = new Intent(getActivity(), OnRoadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A count of zero shows the bare title; any other count is appended in parentheses.
     */
    private void setTitleCount(int count) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (count == 0) {
                actionBar.setTitle("KETERANGAN PUX  ");
            } else {
                actionBar.setTitle("KETERANGAN PUX (" + count + ")");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doubleBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on further.
        return true;
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }
}
