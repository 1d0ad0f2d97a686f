/*
 * Second step for a POD outcome: it lists the POD rows of the SMART table, accepts further track
 * scans, and sends the user on to Pod1_DetailActivity after either a recipient profile scan or a
 * signature capture. Scans arrive through a broadcast receiver filtered to this class name or
 * through a hidden manual field. Both paths end in OnReceiveBarcode, which stores the track and
 * calls populate(). populate() recomputes isHold, hCode and the dcd, cod, opd and dor flags from
 * the stored barcodes. nextKeterangan() then turns those flags, plus the STATUS and STATUSNAME
 * extras received from the status screen, into extras for the detail screen.
 */
package com.solrorel.toms.pod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.InternetX;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.BarcodeActivity;
import com.solrorel.toms.Capture;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Map;
import java.util.Vector;

public class Pod1_TandaActivity extends AppActivity {

    /**
     * Request code for signature capture; 1234 is used for the profile scan and 1 for the detail
     * screen.
     */
    private static final int REQUEST_CODE_SIGN = 1111;

    /**
     * Registered in onCreate and unregistered in onDestroy. Broadcasts are acted on only when the
     * rcode extra equals this activity's class name, so scans addressed to other screens are
     * ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            if (intent.getAction().equalsIgnoreCase("com.smart.barcode")) {
                // String.valueOf turns a missing extra into the text "null", so the comparisons
                // below never receive a null reference.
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
     * Starts false and is never changed here, so the manual entry frame stays hidden.
     */
    private boolean showmanual = false;
    private Nson spnStatus = Nson.newArray();

    /**
     * Service flags from the barcode's SERVICES_COMBO. populate() overwrites them row by row, so
     * they hold the values of the last row it visits.
     */
    private boolean dcd = false;
    private boolean cod = false;
    private boolean opd = false;
    private boolean dor = false;

    private double price = 0;
    /**
     * Set by populate() when any stored barcode has a NOMOR_DOP. It drives the scan check, the
     * xscope sent with the profile scan and the DOP extra.
     */
    boolean isHold = false;
    String hCode = "";

    /**
     * Rows shown in the list, rebuilt by populate(); duplicate scans are checked against this
     * list.
     */
    Nson nPopulate = Nson.newArray();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pod1_tanda);
        // Runs before the receiver is registered, so the first list comes only from rows already
        // in the table.
        populate((ListView) findViewById(R.id.lstView));

        final EditText editText = (EditText) findViewById(R.id.txtTrack);
        findViewById(R.id.frmTrack).setVisibility(showmanual ? View.VISIBLE : View.GONE);

        editText.setImeOptions(
                EditorInfo.IME_ACTION_DONE);

        editText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // OnReceiveBarcode returns null on success, so the field is cleared; any
                        // other return is the error text, shown together with the rejected input.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String info = OnReceiveBarcode(editText.getText().toString(), "KEY");
                            if (info == null) {
                                editText.setText("");
                            } else
                                Messagebox.showDialog(getActivity(), info, editText.getText().toString(), "OK", "", null, null);

                            handled = true;
                        }
                        return handled;
                    }
                });

        setFilterUcase(editText);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.barcode");
        // Pairs with unregisterReceiver in onDestroy; this is the only registration, so each
        // activity instance registers once.
        registerReceiver(receiver, filter);


        findViewById(R.id.tblProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                // The result is handled under request code 1234 in onActivityResult.
                startActivityForResult(intent, 1234);
            }
        });

        findViewById(R.id.tblTTD).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Capture.class);
                // The signature result comes back under REQUEST_CODE_SIGN.
                intent.putExtra("STATUS", "");
                startActivityForResult(intent, REQUEST_CODE_SIGN);
            }
        });

    }

    /**
     * Shows the list size in the title, so 4 gives "DAFTAR KIRIMAN (4)"; with 0 the count is left
     * off.
     */
    private void setTitleCount(int count) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (count == 0)
                ab.setTitle("DAFTAR KIRIMAN ");
            else
                ab.setTitle("DAFTAR KIRIMAN (" + count + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Returns null when the scan is stored, or the message text when it is rejected. Duplicates
     * are matched against the raw scanned text, and the row is inserted with only track and
     * status, the track being that raw text.
     */
    private String OnReceiveBarcode(String text, String format) {
        Intent intent;
        Nson barcode = Barcode.decodeBarcode(text);
        if (Barcode.isMyBarcode(barcode)) {

            // Case-insensitive duplicate check. The broadcast carries the message to listeners of
            // com.smart.message, while the return value drives the dialog on manual entry.
            for (int i = 0; i < nPopulate.size(); i++) {
                if (nPopulate.getData(i).getData("text").asString().equalsIgnoreCase(text)) {
                    intent = new Intent();
                    intent.setAction("com.smart.message");
                    intent.putExtra("title", "Track sudah ada");
                    intent.putExtra("message", text);
                    sendBroadcast(intent);
                    return "Track sudah ada";
                }
            }

            // Both branches insert the same row; hold mode only adds the NOMOR_DOP match against
            // hCode, and a mismatch is reported by toast instead of broadcast.
            if(isHold) {
                if (!barcode.getData("NOMOR_DOP").asString().equalsIgnoreCase(hCode)) {
                    Toast.makeText(getActivity(), "POD DOP, harus di DOP yg sama", Toast.LENGTH_SHORT).show();
                    return "POD DOP, harus di DOP yg sama";
                }
                XConnection.DBinsert("SMART", "track=" + text, "status=POD");
            } else {
                XConnection.DBinsert("SMART", "track=" + text, "status=POD");
            }
            populate((ListView) findViewById(R.id.lstView));
        } else {
            intent = new Intent();
            intent.setAction("com.smart.message");
            intent.putExtra("title", "Format Track Salah");
            intent.putExtra("message", text);
            sendBroadcast(intent);
            return "Format Track Salah";
        }
        return null;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();

    }

    /**
     * Rebuilds nPopulate, isHold, price and the service flags from the table, updates the title,
     * then attaches a new adapter through a progress runnable.
     */
    public void populate(final ListView v) {
        nPopulate = Nson.newArray();
        isHold=false;

        Cursor crs = XConnection.DBexecute("SELECT track, barcode FROM SMART WHERE status ='POD' ");
        price = 0;
        if (crs != null) {
            // walk the rows from last to first
            crs.moveToLast();
            // moveToLast followed by moveToNext leaves the cursor past the end, so the first
            // moveToPrevious lands on the last row. With no rows, moveToPrevious returns false at
            // once and nothing is added.
            crs.moveToNext();
            while (crs.moveToPrevious()) {
                Nson nson = Nson.newObject();
                nson.setData("text", crs.getString(crs.getColumnIndex("track")));
                nson.setData("barcode", crs.getString(crs.getColumnIndex("barcode")));

                Nson bcode = Barcode.decodeBarcode(crs.getString(crs.getColumnIndex("barcode")));
                // decodeService returns four flags, read here in the order dcd, cod, opd, dor.
                boolean[] serv = Barcode.decodeService(bcode.getData("SERVICES_COMBO").asString());

                nPopulate.addData(nson);
                dcd = serv[0];
                cod = serv[1];
                opd = serv[2];
                dor = serv[3];
                if (cod)
                {
                    price += 0;
                } else
                {
                    price += 0;
                }

                // Any row with a non-empty NOMOR_DOP switches on hold mode. hCode ends as the
                // value of the last such row visited, which in this reverse walk is the earliest
                // one in cursor order.
                String hc =  bcode.getData("NOMOR_DOP").asString();
                if(!hc.equals("")){
                   isHold=true;
                   hCode=hc;
                }
            }
            crs.close();
        }

        setTitleCount(nPopulate.size());

        // The ListView is handed to the RunnableX and read back as args[0] in runOnUI, where the
        // adapter is built over nPopulate.
        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {
            @Override
            public void run() {
                AppApplication.getInstance().getArgsData();
                setResult("{}");
            }

            @Override
            public void runOnUI(Object... args) {
                ListView listView = (ListView)args[0];
                // Each row's barcode is decoded again on every getView call, and convertView is
                // not reused.
                ArrayAdapter arrayAdapter = new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_pod1_tanda_item, nPopulate.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_tanda_item);
                        Nson z = Barcode.decodeBarcode(nPopulate.getData(position).getData("barcode").asString());
                        ((TextView) v.findViewById(R.id.txtTrack)).setText(nPopulate.getData(position).getData("text").asString());
                        ((TextView) v.findViewById(R.id.txtAsal)).setText("ASAL :"+ z.getData("ORIGIN").asString());
                        ((TextView) v.findViewById(R.id.txtCash)).setText("CASH : "+Utility.formatCurrency(Barcode.cash(z)));
                        ((TextView) v.findViewById(R.id.txtPcs)).setText("PCS : "+ z.getData("JUMLAH_PCS").asInteger());
                        return v;
                    }
                };
                listView.setAdapter(arrayAdapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Profile scan result: its TEXT extra is posted as xtokendata, with xscope set to "dop" in
        // hold mode and left empty otherwise.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            Messagebox.showProsesBar(getActivity(), new RunnableX() {
                @Override
                public void run() {

                    Map<String, String> args = AppApplication.getInstance().getArgsData();
                    args.put("xtokendata", getIntentStringExtra(data, "TEXT"));

                    if(isHold) {
                        args.put("xscope", "dop");
                    } else {
                        args.put("xscope", "");
                    }

                    // The reply is parsed as JSON; runOnUI reads STATUS and, for anything other
                    // than "OK", shows the ERROR field.
                    String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("speedy.spdscanprofile"), args);
                    setResult(Nson.readJson(res));
                }

                @Override
                public void runOnUI() {
                    final Nson nRes = (Nson) getResult();
                    if (nRes.getData("STATUS").asString().equals("OK")) {

                        Nson nson = Nson.newObject();
                        nson.setData("PROFILE", "SCAN");
                        nson.setData("NAMA_PROFILE", nRes.getData("NAMA").asString());
                        nson.setData("DOP_PROFILE", nRes.getData("DOP").asString());
                        nson.setData("ALAMAT_PROFILE", nRes.getData("ALAMAT").asString());
                        // Profile fields go through the Nson argument so they become extras. Its
                        // PROFILE key "SCAN" is written after the explicit PROFILE argument and
                        // replaces "BarcodeActivity" in the intent.
                        nextKeterangan("BarcodeActivity", "", getIntentStringExtra("rating"), nson);
                    } else
                        Toast.makeText(getActivity(), nRes.getData("ERROR").asString(), Toast.LENGTH_LONG).show();


                }
            });

        } else if (requestCode == REQUEST_CODE_SIGN && resultCode == RESULT_OK) {
            // The signature path passes no profile fields; PROSIGN carries the marker
            // REQUEST_CODE_SIGN.
            nextKeterangan("", "REQUEST_CODE_SIGN", getIntentStringExtra("rating"));
        }

    }

    /**
     * Overload for callers with no extra fields; it passes an empty object.
     */
    public void nextKeterangan(String profile, String ttd, String rating) {
        nextKeterangan(profile, ttd, rating, Nson.newObject());
    }

    /**
     * Builds the detail-screen intent. Each service flag is sent as its own name or as an empty
     * string, so cod true gives COD="COD", and DOP is "DOP" only in hold mode. Keys from nson are
     * copied last, so they override any extra of the same name.
     */
    public void nextKeterangan(String profile, String ttd, String rating, Nson nson) {
        if(getIntent() != null) {
            Intent intent = new Intent(getActivity(), Pod1_DetailActivity.class);
            intent.putExtra("PROFILE", profile);
            intent.putExtra("PROSIGN", ttd);
            intent.putExtra("RATING", rating);
            // STATUS and STATUSNAME are forwarded unchanged from the intent that opened this
            // screen.
            intent.putExtra("STATUS", getIntentStringExtra("STATUS"));
            intent.putExtra("STATUSNAME", getIntentStringExtra("STATUSNAME"));

            intent.putExtra("DCD", dcd ? "DCD" : "");
            intent.putExtra("COD", cod ? "COD" : "");
            intent.putExtra("OPD", opd ? "OPD" : "");
            intent.putExtra("DOR", dor ? "DOR" : "");
            intent.putExtra("DOP", isHold ? "DOP" : "");

            Nson keys = nson.getObjectKeys();
            for (int i = 0; i < keys.size(); i++) {
                intent.putExtra(keys.getData(i).asString(), nson.getData(keys.getData(i).asString()).asString());
            }

            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation follows the same double-press path as the back key; the method reports
            // every item as handled.
            case android.R.id.home: {
                doubleBackPressed();
            }
            break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }

}
