/*
 * Payment screen for the locally stored PUP rows. onCreate sends those rows to
 * "most.mostviewpembayaran" and fills the amount fields from the reply. It also stores the raw
 * TERHUTANG value as a view tag, so that hitung can compute change whenever txtBAYAR changes. Save
 * posts the same rows to "most.mostpembayaran"; on success it clears local DOP data and reopens
 * OnRoadActivity. The static savePUP copies PUP rows into new rows under another status, then
 * deletes the PUP rows and the related settings.
 */
package com.solrorel.toms.pup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solrorel.InternetX;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.onroad.OnRoadActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Map;

public class PUP_PembayaranActivity extends AppActivity {

    private Nson spnStatus = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_pembayaran);
        setTitleUp("PEMBAYARAN");

        runOnActionThread(new RunnableX() {
            @Override
            public void run() {

                // All PUP rows, including ref, are serialised to JSON and sent as the
                // "xstreamdata" argument.
                Nson nson = XConnection.DBquery("SELECT ref, track, barcode, data FROM SMART WHERE status = 'PUP';");
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                args.put("xstreamdata", nson.toJson());

                String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostviewpembayaran"), args);
                setResult(Nson.readJson(res));
            }

            @Override
            public void runOnUI() {
                Nson nRes = (Nson) getResult();
                // An empty ERROR means success. Most amounts are shown through
                // Utility.formatCurrency, while NON_CASH is shown as received.
                if (nRes.getData("ERROR").asString().equals("")) {
                    ((EditText) findViewById(R.id.txtOngkir)).setText(Utility.formatCurrency(nRes.getData("TOTAL_ONGKIR").asString()));
                    ((EditText) findViewById(R.id.txtPENERUS)).setText(Utility.formatCurrency(nRes.getData("BIAYA_LAIN").asString()));
                    ((EditText) findViewById(R.id.txtNONCASH)).setText(nRes.getData("NON_CASH").asString());
                    ((EditText) findViewById(R.id.txtREVISI)).setText(Utility.formatCurrency(nRes.getData("REVISI_BERAT").asString()));
                    ((EditText) findViewById(R.id.txtPPN)).setText(Utility.formatCurrency(nRes.getData("PPN").asString()));
                    ((EditText) findViewById(R.id.txtTOTAL)).setText(Utility.formatCurrency(nRes.getData("TOTAL").asString()));
                    ((EditText) findViewById(R.id.txtTERHUTANG)).setText(Utility.formatCurrency(nRes.getData("TERHUTANG").asString()));
                    ((EditText) findViewById(R.id.txtTERHUTANG)).setTag(nRes.getData("TERHUTANG").asString());
                    // Runs after the tag is set, so the change field reflects the loaded debt even
                    // before anything is typed.
                    hitung();
                } else {
                    showInfo(nRes.getData("ERROR").asString());
                }
            }
        });

        findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messagebox.showDialog(getActivity(), "SIMPAN DATA", "TRANSAKSI AKAN DISIMPAN KESERVER ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendtoServer();
                    }
                }, null);



            }
        });

        ((EditText) findViewById(R.id.txtBAYAR)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes on every edit, so txtKEMBALI always matches the current text in
                // txtBAYAR.
                hitung();
            }
        });
    }

    /**
     * Takes PUPID, DISID and STATUS from the caller's intent extras, and ORIGIN and PROFILE from
     * settings, before those settings are cleared at the end.
     */
    public static void savePUP(AppActivity appActivity) {
        Nson nson = XConnection.DBquery("SELECT track, barcode, data FROM SMART WHERE status = 'PUP';");
        // Query rows are read from the "data" array of the result, one track, barcode and data
        // column per row.
        for (int i = 0; i < nson.getData("data").size(); i++) {
            String track = getText(nson, i, "track");
            String bcode = getText(nson, i, "barcode");
            Nson barcode = Barcode.decodeBarcode(bcode);
            // An empty or missing STATUS extra falls back to "PUP1".
            String status = appActivity.getIntentStringExtra("STATUS").equalsIgnoreCase("") ? "PUP1" : appActivity.getIntentStringExtra("STATUS");

            Nson data = Nson.readJson(getText(nson, i, "data"));
            // If the stored data column is not a JSON object, a fresh object is used, so the
            // fields below can always be set.
            if (!data.isNsonObject()) data = Nson.newObject();

            // GROUP is the MD5 of the current time in milliseconds followed by that same time. It
            // is computed inside the loop, once per row.
            data.setData("GROUP", Utility.MD5(String.valueOf(System.currentTimeMillis())) + System.currentTimeMillis());
            data.setData("PUPID", appActivity.getIntentStringExtra("PUPID"));
            data.setData("DISID", appActivity.getIntentStringExtra("DISID"));
            data.setData("STATUS", status);

            data.setData("ORIGIN", appActivity.getSetting("PUP_USR"));
            data.setData("PROFILE", appActivity.getSetting("PUP_PROFILE"));


            // Inserts happen before the PUP rows are deleted below, so the copies exist first. A
            // STATUS extra of "PUP" would let that deletion remove these new rows as well.
            XConnection.DBinsert("SMART", appActivity.getDBProfile(), appActivity.getDBSession(), "data=" + data.toJson(), "track=" + track, "barcode=" + barcode.getData("BARCODE_ENCODE").asString(), "status=" + status);

        }

        appActivity.setSetting("PUP_USR", "");
        appActivity.setSetting("PUP_PROFILE", "");
        XConnection.DBdelete("SMART", "status=? ", new String[]{"PUP"});
        UtilityAndroid.setSetting(appActivity.getActivity(), "LISTLABEL", "{}");
        UtilityAndroid.setSetting(appActivity.getActivity(), "LISTCASH", "{}");

        // ONROADID is read for this deletion before being cleared on the next line; reversing the
        // two would delete by an empty track.
        XConnection.DBdelete("SMART", "status = ? AND track = ?", new String[]{"DIS", String.valueOf(appActivity.getSetting("ONROADID"))});
        appActivity.setSetting("ONROADID", "");

    }


    /**
     * Sends the same PUP query as onCreate but to "most.mostpembayaran". The reply is parsed on
     * the action thread and handled in runOnUI.
     */
    private void sendtoServer() {
        runOnActionThread(new RunnableX() {
            @Override
            public void run() {

                Nson nson = XConnection.DBquery("SELECT ref, track, barcode, data FROM SMART WHERE status = 'PUP';");
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                args.put("xstreamdata", nson.toJson());

                String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostpembayaran"), args);
                setResult(Nson.readJson(res));
            }

            @Override
            public void runOnUI() {
                Nson nRes = (Nson) getResult();

                // Local deletions happen only when ERROR is empty; on failure everything stays for
                // a retry.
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
     * Returns RESULT_OK with an empty intent to the activity that started this one, then finishes.
     */
    private void callback() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void callbackA() {
        Intent intent = new Intent(getActivity(), OnRoadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * For example, typing 100000 against a TERHUTANG tag of 75000 gives 25000. Paying less than
     * the debt gives a negative result.
     */
    private void hitung() {
        String bayar = ((EditText) findViewById(R.id.txtBAYAR)).getText().toString();

        long sisa = (Utility.getLong(bayar)) - (Utility.getLong(String.valueOf(findViewById(R.id.txtTERHUTANG).getTag())));
        ((EditText) findViewById(R.id.txtKEMBALI)).setText(Utility.formatCurrency(sisa));
    }

    /**
     * Returns the intent extra for the key, or "" when there is no intent or no such extra.
     */
    private String getValue(String key) {
        if (getIntent() != null && getIntent().getStringExtra(key) != null) {
            return getIntent().getStringExtra(key);
        }

        return "";
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }
}
