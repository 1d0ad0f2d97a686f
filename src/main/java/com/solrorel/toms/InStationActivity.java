/*
 * Lists the shipments recorded today with status IST in the local SMART table and adds new ones
 * from barcode scans. Each scan goes through onReceiveBarcode: own and CON barcodes are inserted
 * directly, REF barcodes are resolved to a real barcode (from a local REF row or from the server)
 * and handed to reprint, and profile barcodes store printer settings. reprint prints a label and
 * inserts the row in the print callback. After every insert, populate rebuilds nListArray, which
 * the list adapter reads. On start, if the ONSTARTROAD setting is "OK", the on-road trip must be
 * finished first or this screen closes.
 */
package com.solrorel.toms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.InternetX;
import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.onroad.StartOnroadActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Map;
import java.util.Vector;

public class InStationActivity extends AppActivity {
    /**
     * Request code that onActivityResult uses to recognise the result of the finish-on-road
     * screen.
     */
    final int REQUEST_FINISH_ONROAD = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instation);
        setTitleUp();

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });

        // The adapter is built on nListArray's own backing array, so clearing and adding in
        // populate change what it shows. Each row inflates a new view without reusing convertView
        // and shows the formatted "text" field, which holds the track.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_label_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_label_item);
                ((TextView) v.findViewById(R.id.txtTrack)).setText(formatBarcodeView(nListArray.getData(position).getData("text").asString()));
                return v;
            }
        });

        populate();

        // Both print views are hidden here, yet reprint still passes them to
        // LabelPrinter.printNow.
        findViewById(R.id.iPrint).setVisibility(View.INVISIBLE);
        findViewById(R.id.iPrintCon).setVisibility(View.INVISIBLE);

        // an on-road trip is still open: ask to finish it first
        if (getSetting("ONSTARTROAD").equalsIgnoreCase("OK")) {
            Intent intent = new Intent(this, StartOnroadActivity.class);
            intent.putExtra("MODE", "FINISH");
            startActivityForResult(intent, REQUEST_FINISH_ONROAD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK closes this screen, including backing out of the finish
        // screen. Results for other request codes are ignored.
        if (requestCode == REQUEST_FINISH_ONROAD && resultCode != RESULT_OK) {
            finish();
        }
    }

    public void populate() {
        // The list is cleared first so that each call rebuilds it from scratch; without this,
        // every refresh would append duplicate rows.
        nListArray.asArray().clear();

        Nson nson = XConnection.DBquery("SELECT track, barcode, insertdate FROM SMART WHERE status = 'IST' ");
        for (int i = 0; i < nson.getData("data").size(); i++) {
            // Rows whose insertdate is not today stay in the table but are not listed.
            if (isTodayActivity(getText(nson, i, "insertdate"))) {
                Nson field = Nson.newObject();
                field.setData("text", getText(nson, i, "track"));
                field.setData("barcode", getText(nson, i, "barcode"));
                nListArray.addData(field);
            }
        }

        notifyDataSetChanged(R.id.lstView);
    }

    public String getFromLocalRef(String ref) {
        // The first REF row whose track equals ref supplies the barcode, or null is returned if
        // there is none. Quotes are doubled, so O'B is matched as 'O''B'. A null ref becomes the
        // text "null".
        Nson nson = XConnection.DBquery("SELECT barcode FROM SMART WHERE status = 'REF' AND track = '" + String.valueOf(ref).replace("'", "''") + "'");
        if (nson.getData("data").size() >= 1) {
            return getText(nson, 0, "barcode");
        }

        return null;
    }

    private void reprint(Nson barcode) {
        // Only own and CON barcodes are printed; any other kind is ignored without a message. The
        // two branches differ only in the print view they pass.
        if (Barcode.isMyBarcode(barcode)) {
            LabelPrinter.printNow(this, findViewById(R.id.iPrint), barcode, new RunnableX(barcode) {
                @Override
                public void runOnUI() {
                    // The barcode travels into the callback through the RunnableX constructor and
                    // is read back from getObjects()[0].
                    Nson barcode = (Nson) getObjects()[0];
                    // Because of the isExist check, scanning the same shipment again reprints the
                    // label but adds no second row.
                    if (!isExist(barcode.getData("NOMOR_KIRIMAN").asString())) {
                        XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=IST", "barcode=" + barcode.getData("BARCODE_ENCODE").asString(), "track=" + barcode.getData("NOMOR_KIRIMAN").asString());
                        populate();
                    }
                }
            });
        } else if (Barcode.isBarcodeCON(barcode)) {
            // This is the same insert as above for the Barcode.isBarcodeCON kind, printed through
            // iPrintCon.
            LabelPrinter.printNow(this, findViewById(R.id.iPrintCon), barcode, new RunnableX(barcode) {
                @Override
                public void runOnUI() {
                    Nson barcode = (Nson) getObjects()[0];
                    if (!isExist(barcode.getData("NOMOR_KIRIMAN").asString())) {
                        XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=IST", "barcode=" + barcode.getData("BARCODE_ENCODE").asString(), "track=" + barcode.getData("NOMOR_KIRIMAN").asString());
                        populate();
                    }
                }
            });
        }
    }

    private void clearStartOnRoad() {
        // After this the setting no longer equals "OK", so the next onCreate does not ask to
        // finish a trip.
        setSetting("ONSTARTROAD", "");
    }

    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson barcode = Barcode.decodeBarcode(text);
        if (Barcode.isBarcodeREF(barcode)) {
            // For a REF barcode, NOMOR_KIRIMAN is the reference, and a local lookup is tried
            // before the server.
            String track = getFromLocalRef(barcode.getData("NOMOR_KIRIMAN").asString());
            if (track != null) {

                reprint(Barcode.decodeBarcode(track));

            } else {

                // reference not known locally: look it up on the server
                runOnActionThread(new RunnableX(text) {
                    @Override
                    public void run() {
                        // run does the network call away from the UI thread and stores the parsed
                        // JSON with setResult; runOnUI then reads it back through getResult.
                        Map<String, String> args = AppApplication.getInstance().getArgsData();
                        args.put("xtrack", String.valueOf(getObjects()[0]));

                        String res = InternetX.postHttpConnection(AppApplication.getInstance().getServerUrl("most.mostgetref"), args);
                        setResult(Nson.readJson(res));
                    }

                    @Override
                    public void runOnUI() {
                        Nson nRes = (Nson) getResult();
                        // An empty ERROR field means success, and BARCODE then holds the resolved
                        // barcode text. Otherwise the server's ERROR text is shown.
                        if (nRes.getData("ERROR").asString().equals("")) {

                            String track = nRes.getData("BARCODE").asString();
                            Nson barcode = Barcode.decodeBarcode(track);

                            // Own and CON results both go to reprint; any other decoded kind gets
                            // the unknown-barcode message.
                            if (Barcode.isMyBarcode(barcode)) {
                                reprint(barcode);
                            } else if (Barcode.isBarcodeCON(barcode)) {
                                reprint(barcode);
                            } else {
                                showInfo("BARCODE TIDAK DIKENAL");
                            }

                        } else {
                            showInfo(nRes.getData("ERROR").asString());
                        }
                    }
                });
            }
        } else if (Barcode.isMyBarcode(barcode) || Barcode.isBarcodeCON(barcode)) {
            // Unlike the REF path, a direct scan inserts the row without printing. It also ends
            // the on-road flag.
            clearStartOnRoad();
            if (!isExist(barcode.getData("NOMOR_KIRIMAN").asString())) {
                XConnection.DBinsert("SMART", getDBInDate(), getDBProfile(), getDBSession(), "status=IST", "barcode=" + barcode.getData("BARCODE_ENCODE").asString(), "track=" + barcode.getData("NOMOR_KIRIMAN").asString());
                populate();
            }
        } else if (Barcode.isMyProfile(barcode)) {
            // Each printer setting is overwritten only when its key is present in the profile
            // barcode.
            if (barcode.containsKey("printserver")) setSetting("printserver", barcode.getData("printserver").asString());
            if (barcode.containsKey("printname")) setSetting("printname", barcode.getData("printname").asString());
        } else {
            showInfo("BARCODE TIDAK DIKENAL");
        }
    }
}
