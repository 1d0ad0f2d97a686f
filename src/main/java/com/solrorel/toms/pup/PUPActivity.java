/*
 * Collects the shipments of one pickup session, shows them with their cash amounts, and hands the
 * session to a payment screen or saves it. Scans reach the activity through onReceiveBarcode or as
 * child-activity results in onActivityResult. Shipment barcodes become rows in the local SMART
 * table with status PUP, often only after a weight-revision or payment screen returns. Profile
 * scans fetch a server shipment list into the LISTLABEL setting, and populateData merges both
 * sources into nListArray, which the adapter from setUpList reads, so each change is followed by
 * populateData and a list notify. The PUP_USR setting, set from the ORIGIN extra or a profile
 * scan, switches the cash total and the save button between DOP and USER behaviour, and each
 * RunnableX posts to the server in run and handles the reply in runOnUI.
 */
package com.solrorel.toms.pup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Map;
import java.util.Vector;

public class PUPActivity extends AppActivity {
    /**
     * Request codes tag each startActivityForResult call so onActivityResult can tell which child
     * screen answered; they must stay distinct from one another and from any other request code
     * this activity starts with.
     */
    private final static int REQUEST_BARCODE = 12;
    private final static int REQUEST_BARCODE_REF = 13;
    private final static int REQUEST_BARCODE_REF_N1 = 14;
    private final static int REQUEST_BARCODE_PRINT_N1=15;
    private final static int REQUEST_BARCODE_PRINT=16;
    private final static int REQUEST_REVISI_BERAT=17;
    private final static int REQUEST_REVISI_BERAT_FSCAN=18;
    private final static int REQUEST_LOAD_DATA_MANUAL=19;
    private final static int REQUEST_PEMBAYARAN=20;
    private final static int REQUEST_REVISI_BERAT_N1=25;

    /**
     * Wires the scan and save buttons, records the session mode in PUP_USR from the ORIGIN extra
     * and fills the list; setUpList has to run before populate so the adapter exists over
     * nListArray when populate notifies it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup);

        setFilterUcase(find(R.id.txtTrack, EditText.class));
        setTitleUp("PUP");

        findViewById(R.id.barcode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // DOP and USER origins both continue an existing scan session; any other
                        // origin, compared without case, starts the first-scan flow instead.
                        if(getIntentStringExtra("ORIGIN").equalsIgnoreCase("DOP")){
                            showBarcodeContinue();
                            return;
                        }

                        if(getIntentStringExtra("ORIGIN").equalsIgnoreCase("USER"))
                            showBarcodeContinue();
                        else
                            showBarcodeFirst();
                    }

                });

        // These checks use contains, so an origin such as "USER_PUP" also counts as USER, while
        // the button handler compares whole values; the cash panel is visible only for USER, and
        // an unmatched origin clears PUP_USR.
        if (getIntentStringExtra("ORIGIN").contains("USER")) {
            setSetting("PUP_USR", "USER");
            findViewById(R.id.frmCash).setVisibility(View.VISIBLE);
        } else if(getIntentStringExtra("ORIGIN").contains("DOP")){
            setSetting("PUP_USR", "DOP");
            findViewById(R.id.frmCash).setVisibility(View.GONE);
        }else
            setSetting("PUP_USR", "");


        // setUpList calls populateData first, so the adapter starts over both database rows and
        // LISTLABEL entries.
        setUpList(find(R.id.lstView, ListView.class));

        findViewById(R.id.fabSave).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In DOP mode saving only needs a confirmation and goes straight to
                        // PUP_PembayaranActivity.savePUP, after which the list is reloaded from
                        // the database.
                        if(getSetting("PUP_USR").equalsIgnoreCase("DOP")){
                            Messagebox.showDialog(getActivity(), "SIMPAN DATA", "TRANSAKSI AKAN DISIMPAN KESERVER ?",
                                    "YA", "TIDAK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PUP_PembayaranActivity.savePUP((AppActivity) getActivity());
                                            populate();
                                        }
                                    }, null );
                        }else{

                            // In every other mode the bill is summed over all PUP rows and sent as
                            // string extras to the payment screen; with no PUP rows the button
                            // does nothing.
                            long totalOngkir = 0;
                            long biayaLainnya = 0;
                            long revisiOngkir = 0;


                            Nson ns = XConnection.DBquery("SELECT track, barcode, data FROM SMART WHERE status = 'PUP';");
                            if (ns.getData("data").size() != 0) {
                                for (int i = 0; i < ns.getData("data").size(); i++) {
                                    Nson ndat= Nson.readJson(getText(ns,i,"data"));

                                    Nson nson = Barcode.decodeBarcode(getText(ns, i, "barcode"));
                                    totalOngkir += nson.getData("ONGKIR_BBM_BERAT").asLong();
                                    // Other costs are whatever Barcode.cash gives above the weight
                                    // freight ONGKIR_BBM_BERAT.
                                    biayaLainnya += Barcode.cash(nson) - nson.getData("ONGKIR_BBM_BERAT").asLong();

                                    // revisiongkir in the row's stored data replaces the barcode
                                    // freight, so only the difference is added: freight 10000
                                    // revised to 12000 adds 2000, and a lower revision subtracts.
                                    if(ndat.containsKey("revisiongkir"))
                                        revisiOngkir += ndat.getData("revisiongkir").asLong() - nson.getData("ONGKIR_BBM_BERAT").asLong();



                                }

                                // Tax is 1% of the subtotal, truncated by integer division: rows
                                // with cash 30000 and freight 20000, and with cash 15000, freight
                                // 10000 revised to 12000, give 30000 + 15000 + 2000 = 47000, ppn
                                // 470 and a total of 47470.
                                long ppn = (totalOngkir + biayaLainnya + revisiOngkir)/100;

                                long totalTagihan = totalOngkir + biayaLainnya + revisiOngkir + ppn;

                                // nonCash is fixed at zero here, so TERHUTANG always equals TOTAL.
                                long nonCash = 0;

                                long terhutang = totalTagihan - nonCash;
                                Intent intent = new Intent(getActivity(), PUP_PembayaranActivity.class);

                                intent.putExtra("TOTAL_ONGKIR", String.valueOf(totalOngkir));
                                intent.putExtra("BIAYALAIN", String.valueOf(biayaLainnya));
                                intent.putExtra("REVISI", String.valueOf(revisiOngkir));
                                intent.putExtra("PPN", String.valueOf(ppn));
                                intent.putExtra("TOTAL", String.valueOf(totalTagihan));
                                intent.putExtra("NON_CASH", String.valueOf(nonCash));
                                intent.putExtra("TERHUTANG", String.valueOf(terhutang));
                                // With REQUEST_PEMBAYARAN, onActivityResult reloads the list when
                                // the payment screen returns OK.
                                startActivityForResult(intent, REQUEST_PEMBAYARAN);
                            }
                        }
                    }
                });

         // populate replaces what setUpList loaded with PUP database rows only, so LISTLABEL
         // entries stay off screen until populateData runs again.
         populate();
    }


    /**
     * Rebuilds the list from PUP rows only, under keys text and track and without LISTLABEL
     * entries, and reports the row count.
     */
    public void populate() {

        // The rows built here carry no s1 key, so the adapter styles them as non-LIST rows, and no
        // data key, so no revised weight or freight is shown for them.
        nListArray.asArray().clear();
        Nson ns = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='PUP'   ");
        for (int i = 0; i < ns.getData("data").size(); i++) {
            Nson n = Nson.newObject();
            n.setData("text", getText(ns, i, "track"));
            n.setData("track", getText(ns, i, "track"));
            n.setData("barcode", getText(ns, i, "barcode"));
            nListArray.addData(n);
        }

        sendBarcodeCount(ns.getData("data").size());
        notifyDataSetChanged(R.id.lstView);
    }

    /**
     * Dispatches a scan by barcode kind: shipment barcodes are saved, REF barcodes are first
     * resolved to their shipment through the server, profile barcodes load a shipment list, CON
     * barcodes are accepted only as type 2, and anything else is rejected with a message.
     */
    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson nBarcode = Barcode.decodeBarcode(text);
        String track = nBarcode.getData("NOMOR_KIRIMAN").asString();
        if (Barcode.isMyBarcode(nBarcode) || Barcode.isBarcodeREF(nBarcode)) {
            // Shipment and REF barcodes with an empty NOMOR_KIRIMAN are dropped without a message.
            if (track.trim().equalsIgnoreCase(""))
                return;
            if (Barcode.isBarcodeREF(nBarcode)) {
                //ref
                runOnActionThread(new RunnableX(track) {
                    @Override
                    public void run() {
                        // The REF number is posted as xtrack; a reply with an empty ERROR is
                        // expected to carry the real shipment barcode under BARCODE.
                        Map<String, String> args = AppApplication.getInstance().getArgsData();
                        args.put("xtrack", String.valueOf(getObjects()[0]));
                        final String res = InternetX.postHttpConnection(
                                AppApplication.getInstance().getServerUrl("most.mostgetref"), args);
                        setResult(Nson.readJson(res));
                    }

                    @Override
                    public void runOnUI() {

                        Nson n = (Nson)getResult();
                        if (n.getData("ERROR").asString().equals("")) {

                            String barcode = n.getData("BARCODE").asString();
                            Nson nson = Barcode.decodeBarcode(barcode);

                            // A resolved shipment barcode is saved under its own NOMOR_KIRIMAN
                            // rather than the REF number; a CON result is ignored without a
                            // message.
                            if (Barcode.isMyBarcode(nson)) {
                                save(nson.getData("NOMOR_KIRIMAN").asString(), nson);
                            } else if (!Barcode.isBarcodeCON(nson)) {
                                showInfo("BARCODE TIDAK DIKENAL");
                            }

                        }else{
                            showInfo(n.getData("ERROR").asString());
                        }
                    }
                });
            } else {
                save(track, nBarcode);
            }

        } else if (Barcode.isMyProfile(nBarcode)) {
            // ID_USER and ID_DOP profiles switch the session mode and keep the profile JSON in
            // PUP_PROFILE before the list is loaded; an X profile is first exchanged on the server
            // for ID_USER_EXACT.
            if (nBarcode.containsKey("ID_USER")) {
                setSetting("PUP_USR", "USER");
                setSetting("PUP_PROFILE", nBarcode.toJson());

                populateNonLabel((ListView) findViewById(R.id.lstView), nBarcode.getData("ID_USER").asString(), nBarcode.toJson(), "");
            } else if (nBarcode.containsKey("ID_DOP")) {
                setSetting("PUP_USR", "DOP");
                setSetting("PUP_PROFILE", nBarcode.toJson());

                populateNonLabel((ListView) findViewById(R.id.lstView), nBarcode.getData("ID_DOP").asString(), nBarcode.toJson(), "");
            } else if (nBarcode.containsKey("X")) {
               
                Messagebox.showProsesBar(getActivity(), new RunnableX(nBarcode.toJson()) {
                    @Override
                    public void run() {
                        Map<String, String> args = AppApplication.getInstance().getArgsData();
                        // The token sent is the whole decoded barcode serialised as JSON.
                        args.put("xtokendata", String.valueOf(getObjects()[0]));args.put("xscope ", "");

                        String res = InternetX.postHttpConnection(
                                AppApplication.getInstance().getServerUrl("speedy.spdscanprofile"), args);
                        setResult( Nson.readJson(res) );
                    }

                    @Override
                    public void runOnUI() {

                        Nson nRes = (Nson) getResult();
                        // A reply without ID_USER_EXACT leaves the list unchanged and shows
                        // nothing.
                        if (nRes.containsKey("ID_USER_EXACT"))
                            populateNonLabel((ListView) findViewById(R.id.lstView), nRes.getData("ID_USER_EXACT").asString(), nRes.toJson(), "");
                    }
                });

            } else {
                // In this last case the NOMOR_KIRIMAN value itself is parsed as a profile, and the
                // list is loaded only if it holds ID_USER.
                Nson n = Nson.readNson(track);
                if (n.containsKey("ID_USER"))
                    populateNonLabel((ListView) findViewById(R.id.lstView), n.getData("ID_USER").asString(), n.toJson(), "");
            }
        } else if(Barcode.isBarcodeCON(nBarcode)){
             // CON barcodes other than type 2 are refused; a type 2 barcode with an empty track is
             // dropped silently.
             if(nBarcode.getData("CON_TYPE").asInteger() != 2)
                showInfo("BARCODE HANYA BOLEH CON DELIVERY");
             else if (!track.trim().equalsIgnoreCase(""))
                save(track, nBarcode);
        } else {
            showInfo("BARCODE FORMAT SALAH");
        }

    }

    /**
     * Adds one shipment unless its track matches a row's text, ignoring case; only database rows
     * carry text, so a track present only in LISTLABEL is not treated as a duplicate.
     */
    private void save(String track, Nson nson) {

        for (int i = 0; i < nListArray.size(); i++) {
            if (nListArray.getData(i).getData("text").asString().equalsIgnoreCase(track)) {
                showInfo("BARCODE SUDAH ADA");
                return;
            }
        }

        // A shipment with cash of 1 or more is stored only after PUP_Revisi_BeratActivity returns,
        // through the REQUEST_REVISI_BERAT_FSCAN branch of onActivityResult; non-cash shipments
        // are inserted at once with no data.
        if (Barcode.cash(nson) >= 1 ) {
            Intent intent = new Intent(getActivity(), PUP_Revisi_BeratActivity.class);
            intent.putExtra("track", track);
            intent.putExtra("barcode", nson.getData("BARCODE_ENCODE").asString());
            startActivityForResult(intent, REQUEST_REVISI_BERAT_FSCAN);
        } else {
            XConnection.DBinsert("SMART",
                    "status=PUP",
                    "track=" + track,
                    "barcode=" + nson.getData("BARCODE_ENCODE").asString());
            // populateData merges the database and LISTLABEL again so the new row appears, and the
            // notify is needed because the adapter wraps nListArray's backing array.
            populateData("");
            notifyDataSetChanged((ListView) findViewById(R.id.lstView));
        }

    }

    /**
     * Opens the weight revision only for cash shipments, passing the weight as BERAT_CHARGES
     * divided by 10 with integer division, so 25 is sent as "2".
     */
    private void showRevisiCash(Nson nson) {

        if (Barcode.cash(nson) >= 1 ) {
            Intent intent = new Intent(getActivity(), PUP_Revisi_BeratActivity.class);
            intent.putExtra("TRACK", nson.getData("NOMOR_KIRIMAN").asString());
            intent.putExtra("BERAT", String.valueOf(nson.getData("BERAT_CHARGES").asInteger()/10));
            intent.putExtra("barcode", nson.getData("BARCODE_ENCODE").asString());

            startActivityForResult(intent, 1);
        }
    }

    //Menu Option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.pup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false after the superclass call, whether or not Batal was handled here.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.batal) {

            // Batal needs at least one row; on confirmation it deletes the PUP rows from SMART,
            // empties LISTLABEL and LISTCASH and clears the mode, leaving SMART rows with other
            // statuses in place.
            if (nListArray.size() >= 1) {
                Messagebox.showDialog(getActivity(), "BATAL SEMUA", "BATAL SEMUA ?",
                        "YA", "TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSetting("PUP_USR", "");
                                XConnection.DBdelete("SMART", "status=? ", new String[]{"PUP"});
                                UtilityAndroid.setSetting(getActivity(), "LISTLABEL", "{}");
                                UtilityAndroid.setSetting(getActivity(), "LISTCASH", "{}");
                                populate();
                                notifyDataSetChanged(R.id.lstView);
                            }
                        }, null);
            } else
                showInfo("BELUM ADA SCAN KIRIMAN");
        }
        return false;
    }

    /**
     * Fetches a shipment list and stores it as LISTLABEL: an empty idkiriman asks by user id and
     * profile JSON, otherwise by one shipment id. On an error the raw reply is shown in a toast
     * and LISTLABEL keeps its old value.
     */
    public void populateNonLabel(final ListView v, final String id, final String code, final String idkiriman) {
        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {
            @Override
            public void run() {
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                if (idkiriman.equalsIgnoreCase("")) {
                    args.put("xiduser", id);
                    args.put("xprofile", code);
                } else
                    args.put("xprofilekiriman", idkiriman);

                String res = InternetX.postHttpConnection(
                        AppApplication.getInstance().getServerUrl("most.mostlistkiriman"), args);
                setResult(res);
            }

            @Override
            public void runOnUI(Object... objects) {

                ListView listView = (ListView) objects[0];
                Nson n = Nson.readJson(String.valueOf(getResult()));

                if (!n.getData("ERROR").asString().equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), String.valueOf(getResult()), Toast.LENGTH_LONG).show();
                else {
                    // Builds a track array parallel to the reply's barcode array, so index i of
                    // both describes the same shipment, which populateData relies on when pairing
                    // them.
                    Nson autoRef = Nson.newArray();
                    for(int i=0;i<n.getData("barcode").size();i++){
                        Nson barcode = Barcode.decodeBarcode(n.getData("barcode").getData(i).asString());
                        autoRef.addData(barcode.getData("NOMOR_KIRIMAN").asLong());
                    }

                    n.setData("track", autoRef);
                    // LISTLABEL is overwritten, not merged, so each new list replaces the previous
                    // one.
                    UtilityAndroid.setSetting(getActivity(), "LISTLABEL", n.toJson());

                    populateData("");

                    notifyDataSetChanged(listView);
                }
            }
        });
    }

    /**
     * Works like populateNonLabel, but asks for the shipments of one pickup id sent as xidpup.
     */
    public void populateDisp(final ListView v, final String pupid) {
        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {
            @Override
            public void run() {
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                args.put("xidpup", pupid);
                String res = InternetX.postHttpConnection(
                        AppApplication.getInstance().getServerUrl("most.mostgetkirimanpup"), args);
                setResult(res);
            }

            @Override
            public void runOnUI(Object... objects) {

                ListView listView = (ListView) objects[0];
                Nson n = Nson.readJson(String.valueOf(getResult()));

                if (!n.getData("ERROR").asString().equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), String.valueOf(getResult()), Toast.LENGTH_LONG).show();
                else {
                    Nson autoRef = Nson.newArray();
                    for(int i=0;i<n.getData("barcode").size();i++){
                        Nson barcode = Barcode.decodeBarcode(n.getData("barcode").getData(i).asString());
                        autoRef.addData(barcode.getData("NOMOR_KIRIMAN").asLong());
                    }

                    n.setData("track", autoRef);
                    UtilityAndroid.setSetting(getActivity(), "LISTLABEL", n.toJson());

                    populateData("");
                    notifyDataSetChanged(listView);
                }
            }
        });
    }

    /**
     * Rebuilds nListArray from SMART PUP rows (s1 empty) followed by LISTLABEL entries not already
     * in the database (s1 "LIST"), and shows the cash total. A non-empty hide keeps only rows
     * whose track contains it as a case-sensitive substring, while the total still counts every
     * PUP row.
     */
    public void populateData(String hide) {
        long ttl = 0;
        nListArray.asArray().clear();

        Nson bfr = Nson.newObject();
        Cursor cursor = XConnection.DBexecute("SELECT track, barcode, data FROM SMART WHERE status = 'PUP';");
        while (cursor.moveToNext()) {
            Nson nf = Nson.newObject();
            String  track = cursor.getString(cursor.getColumnIndex("track"));
            nf.setData("track", cursor.getString(cursor.getColumnIndex("track")));
            nf.setData("text", track);
            nf.setData("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
            nf.setData("data", cursor.getString(cursor.getColumnIndex("data")));
            nf.setData("s1", "");
            if(hide.equalsIgnoreCase(""))
                nListArray.addData(nf);
            else{
                if (track.contains(hide))
                    nListArray.addData(nf);
            }

            // bfr is used only as a set of database tracks for skipping LISTLABEL duplicates, and
            // it includes rows hidden by the filter.
            bfr.setData(cursor.getString(cursor.getColumnIndex("track")),"");

            Nson nson = Barcode.decodeBarcode(cursor.getString(cursor.getColumnIndex("barcode")));

            // A LISTCASH amount for the track replaces the barcode cash: barcode cash 30000 with
            // LISTCASH 25000 adds 25000 to the total.
            Nson nCash = Nson.readNson(UtilityAndroid.getSetting(getActivity(), "LISTCASH", ""));

            if (nCash.containsKey(track)) {
                ttl += nCash.getData(track).asLong();
            } else {
                ttl += Barcode.cash(nson);
            }
        }
        cursor.close();

        Nson nl= Nson.readJson(UtilityAndroid.getSetting(getActivity(), "LISTLABEL", "[]"));
        // Entries are read by index from the parallel barcode and track arrays; LIST rows get no
        // text or data, so save's duplicate check does not see them.
        for (int i = 0; i < nl.getData("barcode").size(); i++) {
            String  track = nl.getData("track").getData(i).asString();
            String  barcode = nl.getData("barcode").getData(i).asString();

            if(!bfr.containsKey(track) ){
                Nson nf = Nson.newObject();
                nf.setData("track", track);
                nf.setData("barcode", barcode);
                nf.setData("s1", "LIST");

                if(hide.equalsIgnoreCase(""))
                    nListArray.addData(nf);
                else{
                    if (track.contains(hide))
                        nListArray.addData(nf);
                }

            }
        }

        // DOP mode shows zero cash whatever the rows hold.
        if(getSetting("PUP_USR").equalsIgnoreCase("DOP"))
            find(R.id.txtCash, TextView.class).setText("TOTAl CASH Rp. 0");
        else
            find(R.id.txtCash, TextView.class).setText("TOTAl CASH Rp. " + Utility.formatCurrency(ttl));
    }

    /**
     * Fills nListArray, then attaches an adapter over its backing array, so later changes to
     * nListArray need notifyDataSetChanged; each row is drawn from its decoded barcode, and taps
     * act only on LIST rows.
     */
    public void setUpList(ListView listView) {
        populateData("");

        ArrayAdapter<Vector<String>> adapter = new ArrayAdapter<Vector<String>>(
                getActivity(), R.layout.activity_pup_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call and convertView is not reused, so no
                // styling or visibility carries over from a recycled row.
                final View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pup_item);

                // Shown values come from the decoded barcode, not the stored track, and the label
                // is NOMOR_KIRIMAN with a space inserted by insertString at every 4 characters.
                Nson nson = Barcode.decodeBarcode(nListArray.getData(position).getData("barcode").asString());

                TextView txtNama = (TextView) v.findViewById(R.id.txtNama);
                TextView txtCash = (TextView) v.findViewById(R.id.txtCash);
                TextView txtPcs = (TextView) v.findViewById(R.id.txtPcs);
                TextView txtBerat = (TextView) v.findViewById(R.id.txtBerat);

                Nson nCash = Nson.readNson(UtilityAndroid.getSetting(getActivity(), "LISTCASH", ""));

                String track = nson.getData("NOMOR_KIRIMAN").asString();

                txtNama.setText(Utility.insertString(nson.getData("NOMOR_KIRIMAN").asString(), " ", 4));
                txtCash.setText("CASH: " + Utility.formatCurrency(Barcode.cash(nson)));
                txtPcs.setText("PCS: " + nson.getData("JUMLAH_PCS").asInteger());
                // Weight is held in tenths: BERAT_CHARGES 25 is shown as 2.5.
                txtBerat.setText("BERAT: " + nson.getData("BERAT_CHARGES").asDouble() / 10);

                Nson ndat = Nson.readJson(nListArray.getData(position).getData("data").asString());

                if (ndat.containsKey("revisiberat")) {
                    txtBerat.setText("BERAT: " + (ndat.getData("revisiberat").asDouble() / 10));
                }

                // Revised freight replaces the barcode freight in the shown cash: cash 30000 with
                // freight 20000 revised to 25000 shows 35000.
                if (ndat.containsKey("revisiongkir")) {

                    txtCash.setText("CASH: " +
                            Utility.formatCurrency(Barcode.cash(nson)
                                    - nson.getData("ONGKIR_BBM_BERAT").asLong() + ndat.getData("revisiongkir").asLong()));
                }



                // LISTCASH is applied last, so it wins over both the barcode cash and the revised
                // freight.
                if (nCash.containsKey(track)) {
                    txtCash.setText("CASH: " + Utility.formatCurrency(nCash.getData(track).asLong()));
                }

                // Database rows (s1 other than LIST) are drawn italic and grey; LIST rows are
                // bold.
                if (!nListArray.getData(position).getData("s1").asString().equalsIgnoreCase("LIST")) {
                    txtNama.setTypeface(txtNama.getTypeface(), Typeface.ITALIC);
                    txtCash.setTypeface(txtNama.getTypeface(), Typeface.ITALIC);
                    txtPcs.setTypeface(txtNama.getTypeface(), Typeface.ITALIC);
                    txtBerat.setTypeface(txtNama.getTypeface(), Typeface.ITALIC);

                    int icolor = 0xffbfbfbf; // bfbfbf
                    txtNama.setTextColor(icolor);
                    txtCash.setTextColor(icolor);
                    txtPcs.setTextColor(icolor);
                    txtBerat.setTextColor(icolor);
                } else {
                    txtNama.setTypeface(txtNama.getTypeface(), Typeface.BOLD);
                    txtCash.setTypeface(txtNama.getTypeface(), Typeface.BOLD);
                    txtPcs.setTypeface(txtNama.getTypeface(), Typeface.BOLD);
                    txtBerat.setTypeface(txtNama.getTypeface(), Typeface.BOLD);

                }

                try {
                    // Rows whose track matches the previous row's in all but the last character
                    // count as pieces of one shipment: "123452" after "123451" shows frmMps and
                    // hides cash and pieces. An empty track makes substring throw, which is caught
                    // and leaves the row as drawn.
                    if (position >= 1) {
                        if (track.substring(0, track.length() - 1).equalsIgnoreCase(
                                    nListArray.getData(position - 1).getData("track").asString().substring(0,
                                            nListArray.getData(position - 1).getData("track").asString().length() - 1))) {
                            v.findViewById(R.id.frmMps).setVisibility(View.VISIBLE);
                            txtCash.setVisibility(View.GONE);
                            txtPcs.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {}

                // The separator appears where s1 changes from the previous row, for example at the
                // first LIST row after the database rows.
                if (position >= 1 && !nListArray.getData(position).getData("s1").asString().equalsIgnoreCase(
                        nListArray.getData(position - 1).getData("s1").asString())) {
                    v.findViewById(R.id.frmSparator).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.frmSparator).setVisibility(View.GONE);
                }
                return v;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                // A LIST row that needs revision opens PUP_Revisi_BeratActivity, whose OK result
                // chains into the same REF scan; otherwise the REF scan opens at once unless
                // DPRINT is "1".
                if (nListArray.getData(pos).getData("s1").asString().equalsIgnoreCase("LIST")) {
                    String barcode = nListArray.getData(pos).getData("barcode").asString();
                    Nson nson = Barcode.decodeBarcode(barcode);

                    if(needRevisi(nson)){

                        Intent intent  = new Intent(getActivity(), PUP_Revisi_BeratActivity.class);
                        intent.putExtra("track", nListArray.getData(pos).getData("track").asString());
                        intent.putExtra("barcode", nListArray.getData(pos).getData("barcode").asString());
                        intent.putExtra("data", nListArray.getData(pos).getData("data").asString());
                        startActivityForResult(intent, REQUEST_REVISI_BERAT_N1);


                    }else{

                        if (!UtilityAndroid.getSetting(getActivity(), "DPRINT", "").equalsIgnoreCase("1")) {
                            Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                            Nson n = Nson.newObject();
                            n.setData("track", nListArray.getData(pos).getData("track").asString());
                            n.setData("barcode", nListArray.getData(pos).getData("barcode").asString());
                            intent.putExtra("SESSION", n.toJson());
                            startActivityForResult(intent, REQUEST_BARCODE_REF_N1);
                        }
                    }

                }
            }
        });
    }

    /**
     * Each branch acts only on RESULT_OK, other results are ignored, and most branches end by
     * calling populateData and notifying the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_BARCODE) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String text = data.getStringExtra("TEXT");

                final Nson nBarcode = Barcode.decodeBarcode(text);
                // Profile scans are handled as in onReceiveBarcode, except that PUP_USR and
                // PUP_PROFILE are left unchanged.
                if (Barcode.isMyProfile(nBarcode)) {
                    Nson n = Nson.readNson(text);
                    if (n.containsKey("ID_USER"))
                        populateNonLabel((ListView) findViewById(R.id.lstView), n.getData("ID_USER").asString(), n.toJson(), "");
                    else {
                        if (nBarcode.containsKey("X")) {
                            
                            Messagebox.showProsesBar(getActivity(), new RunnableX(nBarcode.toJson()) {
                                @Override
                                public void run() {
                                    Map<String, String> args = AppApplication.getInstance().getArgsData();
                                    args.put("xtokendata", String.valueOf(getObjects()[0]));args.put("xscope ", "");

                                    String res = InternetX.postHttpConnection(
                                            AppApplication.getInstance().getServerUrl("speedy.spdscanprofile"), args);
                                    setResult( Nson.readJson(res) );
                                }

                                @Override
                                public void runOnUI() {

                                    Nson nRes = (Nson) getResult();
                                    if (nRes.containsKey("ID_USER_EXACT"))
                                        populateNonLabel((ListView) findViewById(R.id.lstView), nRes.getData("ID_USER_EXACT").asString(), nRes.toJson(), "");
                                }
                            });
                        } else {
                            Nson nv = Nson.readNson(text);
                            if (nv.containsKey("ID_USER"))
                                populateNonLabel((ListView) findViewById(R.id.lstView), nv.getData("ID_USER").asString(), nv.toJson(), "");
                        }
                    }
                } else {
                    if (Barcode.isMyBarcode(nBarcode)) {

                        // With an empty list the shipment's own server list is requested; that
                        // request runs asynchronously, so the duplicate check below still sees the
                        // list as it was.
                        if (nListArray.size() == 0) {
                            populateNonLabel((ListView) findViewById(R.id.lstView), "", "", nBarcode.getData("NOMOR_KIRIMAN").asString());
                        }

                        //Cek Tombol Selesai
                        for (int i = 0; i < nListArray.size(); i++) {
                            // Only database rows (s1 empty) count as already scanned, so a
                            // shipment present only in LISTLABEL goes on to checkMDE.
                            if (nListArray.getData(i).getData("s1").asString().equalsIgnoreCase("")) {
                                if (nListArray.getData(i).getData("track").asString().equalsIgnoreCase(nBarcode.getData("NOMOR_KIRIMAN").asString())) {
                                    Toast.makeText(getActivity(), "BARCODE SUDAH DI SCAN", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        checkMDE(nBarcode.getData("NOMOR_KIRIMAN").asString(), text);
                    } else {
                        Toast.makeText(getActivity(), "BARCODE TIDAK DIKENAL", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_REVISI_BERAT_FSCAN && resultCode == Activity.RESULT_OK) {

            String track = getIntentStringExtra(data, "track");
            String barcode = getIntentStringExtra(data, "barcode");

            if (resultCode == Activity.RESULT_OK) {

                // The revision or payment screen returns track, barcode and data, which are stored
                // together as one new PUP row.
                String sdata = getIntentStringExtra(data, "data");
                XConnection.DBinsert("SMART",
                        "data="+sdata,
                        "status=PUP",
                        "track="+track,
                        "barcode="+barcode);

                populateData("");
                notifyDataSetChanged((ListView) findViewById(R.id.lstView));

            }else{
                XConnection.DBinsert("SMART",
                        "status=PUP",
                        "track="+track,
                        "barcode="+barcode);
                populateData("");
                notifyDataSetChanged((ListView) findViewById(R.id.lstView));
            }

        }else if (requestCode == REQUEST_BARCODE_REF_N1 && resultCode == Activity.RESULT_OK) {

            // text is the scanned value, and SESSION returns the JSON given at launch with the
            // tapped row's track, barcode and, after a revision, its data.
            String text = data.getStringExtra("text");
            Nson n = Nson.readJson(data.getStringExtra("SESSION"));

            Nson nBarcode = Barcode.decodeBarcode(text);

            // Only a REF barcode is accepted, and its number is linked to the shipment through
            // registerRef.
            if (nBarcode.getData("BARCODE_NAME").asString().equalsIgnoreCase("REF")) {

                registerRef(nBarcode.getData("NOMOR_KIRIMAN").asString(),
                        n.getData("track").asString(),
                        n.getData("barcode").asString(),
                        n.getData("data").asString());

            } else
                Toast.makeText(getActivity(), "BARCODE FORMAT HARUS REF", Toast.LENGTH_SHORT).show();

        } else if (requestCode == REQUEST_BARCODE_PRINT_N1 && resultCode == Activity.RESULT_OK) {

            // The print flow always stores the returned data with the new PUP row.
            String track = getIntentStringExtra(data, "track");
            String barcode = getIntentStringExtra(data, "barcode");
            String sdata = getIntentStringExtra(data, "data");

            XConnection.DBinsert("SMART",
                    "data="+sdata,
                    "status=PUP",
                    "track="+track,
                    "barcode="+barcode);

            populateData("");
            notifyDataSetChanged((ListView) findViewById(R.id.lstView));

        }else if (requestCode == REQUEST_REVISI_BERAT_N1 && resultCode == Activity.RESULT_OK) {

            // After a revision the REF scan opens with the revised data in SESSION so registerRef
            // can store it; with DPRINT "1" nothing is stored here.
            if (!UtilityAndroid.getSetting(getActivity(), "DPRINT", "").equalsIgnoreCase("1")) {
                Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                Nson n = Nson.newObject();
                n.setData("track", getIntentStringExtra(data, "track"));
                n.setData("barcode", getIntentStringExtra(data, "barcode"));
                n.setData("data", getIntentStringExtra(data, "data"));
                intent.putExtra("SESSION", n.toJson());
                startActivityForResult(intent, REQUEST_BARCODE_REF_N1);
            }

        }else if(requestCode == REQUEST_LOAD_DATA_MANUAL && resultCode == Activity.RESULT_OK){

            // Manual loading and payment results only need the list reloaded.
            populateData("");
            notifyDataSetChanged((ListView) findViewById(R.id.lstView));

        }else if(requestCode == REQUEST_PEMBAYARAN && resultCode == Activity.RESULT_OK){
            populateData("");
            notifyDataSetChanged((ListView) findViewById(R.id.lstView));

        }
    }

    /**
     * getObjects holds ref, track, barcode and data at indexes 0 to 3. Only a STATUS of OK inserts
     * the PUP row, with the REF number in s3 and the earlier data; otherwise the raw reply is
     * shown in a toast and nothing is stored.
     */
    public void registerRef(final String ref, final String track, final String barcode,final String data) {
        Messagebox.showProsesBar(getActivity(), new RunnableX(ref, track, barcode,data) {
            @Override
            public void run() {
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                args.put("xbarcode", String.valueOf(getObjects()[2]));
                args.put("xidkiriman", String.valueOf(getObjects()[1]));
                args.put("xlabelreferensi", String.valueOf(getObjects()[0]));

                String res = InternetX.postHttpConnection(
                        AppApplication.getInstance().getServerUrl("most.mostreferensi?"), args);
                setResult(res);
            }

            @Override
            public void runOnUI(Object... objects) {
                Nson n = Nson.readJson(String.valueOf(getResult()));

                if (!n.getData("STATUS").asString().equalsIgnoreCase("OK"))
                    Toast.makeText(getActivity(), String.valueOf(getResult()), Toast.LENGTH_LONG).show();

                else {
                    XConnection.DBinsert("SMART",
                            "status=PUP",
                            "data="+getObjects()[3],//data sebelumnya
                            "s3="+getObjects()[0],
                            "track="+getObjects()[1],
                            "barcode="+getObjects()[2]);
                    populateData("");
                    notifyDataSetChanged((ListView) findViewById(R.id.lstView));
                }

            }
        });

    }


    /**
     * Payment type 2 is the only one that skips the weight revision; every other value needs it.
     */
    private boolean needRevisi(Nson nson){
        if(nson.getData("PEMBAYARAN").asInteger() != 2 )
            return true;
        return false;
    }

    /**
     * Asks dop.doplistkiriman about the shipment and shows the raw reply on error. Cash shipments
     * open PUP_PembayaranActivity under REQUEST_REVISI_BERAT_FSCAN, so an OK result is inserted as
     * a PUP row; non-cash shipments go into the TERIMA table with status DOP, which populateData
     * does not read, so the list stays the same.
     */
    public void checkMDE(final String  idkiriman, final String barcode) {
        Log.i("checkMDE", idkiriman);
        Messagebox.showProsesBar(getActivity(), new RunnableX(idkiriman, barcode) {
            @Override
            public void run() {
                Map<String, String> args = AppApplication.getInstance().getArgsData();
                args.put("xidkiriman", String.valueOf(getObjects()[0]));

                String res = InternetX.postHttpConnection(
                        AppApplication.getInstance().getServerUrl("dop.doplistkiriman"), args);
                setResult(res);
            }

            @Override
            public void runOnUI(Object... objects) {
                Nson n = Nson.readJson(String.valueOf(getResult()));

                if (!n.getData("ERROR").asString().equalsIgnoreCase(""))
                    Toast.makeText(getActivity(), String.valueOf(getResult()), Toast.LENGTH_LONG).show();

                else {
                    String barcode = String.valueOf(getObjects()[1]);
                    Nson nson = Barcode.decodeBarcode(barcode);

                    if (Barcode.cash(nson) >= 1) {
                        Intent intent = new Intent(getActivity(), PUP_PembayaranActivity.class);
                        intent.putExtra("track", String.valueOf(getObjects()[0]));
                        intent.putExtra("barcode", String.valueOf(getObjects()[1]));

                        startActivityForResult(intent, REQUEST_REVISI_BERAT_FSCAN);

                    } else  {

                        XConnection.DBinsert("TERIMA",
                                "status=DOP",
                                "track="+getObjects()[0],
                                "barcode="+getObjects()[1]);
                        populateData("");
                        notifyDataSetChanged((ListView) findViewById(R.id.lstView));
                    }
                }
            }
        });
    }

}
