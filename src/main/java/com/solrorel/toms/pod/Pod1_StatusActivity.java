/*
 * Collects scanned shipment barcodes into a local SMART table under status POD and lets the user
 * pick a delivery outcome for the whole batch. Each accepted scan is inserted, and then populate()
 * re-reads every POD row to rebuild the list, the hold flag and the scan count, so the list always
 * mirrors the table rather than being edited in place. isHold and hCode are shared between
 * populate(), the scan handler and the continue button. Once any listed barcode carries a
 * NOMOR_DOP, further scans must match it and the status menu drops POD1 and POD2. Choosing a POD
 * code opens Pod1_TandaActivity, and any other code opens Pod1_DetailActivity.
 */
package com.solrorel.toms.pod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.mobile.XConnection;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

import java.util.Vector;

public class Pod1_StatusActivity extends AppActivity {

    private boolean dcd = false;
    private boolean cod = false;
    private boolean opd = false;
    private boolean dor = false;

    private double price = 0;
    /**
     * True when at least one listed barcode has a non-empty NOMOR_DOP; it is recomputed on every
     * populate().
     */
    boolean isHold = false;
    /**
     * NOMOR_DOP of the last such barcode seen by populate(); it is not cleared when isHold is
     * reset, but it is only read while isHold is true.
     */
    String hCode = "";

    /**
     * Rows of [code, label] pairs for the status dialog, rebuilt each time the continue button is
     * pressed.
     */
    private Nson spnStatus = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pod1);
        setTitleUp();
        setFilterUcase(find(R.id.txtTrack, EditText.class));

        findViewById(R.id.barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeContinue();
            }
        });

        // Row views ignore convertView and inflate a fresh layout on every call; the stored
        // barcode is decoded per row to show origin, cash and piece count.
        find(R.id.lstView, ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_pod1_item, nListArray.asArray()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_item);
                Nson z = Barcode.decodeBarcode(nListArray.getData(position).getData("barcode").asString());
                ((TextView) v.findViewById(R.id.txtTrack)).setText(nListArray.getData(position).getData("text").asString());
                ((TextView) v.findViewById(R.id.txtAsal)).setText("ASAL :" + z.getData("ORIGIN").asString());
                ((TextView) v.findViewById(R.id.txtCash)).setText("CASH : " + Utility.formatCurrency(Barcode.cash(z)));
                ((TextView) v.findViewById(R.id.txtPcs)).setText("PCS : " + z.getData("JUMLAH_PCS").asInteger());
                return v;
            }
        });

        // Starts disabled; populate() enables it only when the list has at least one row, so the
        // status dialog cannot open for an empty batch.
        findViewById(R.id.tblLanjut).setEnabled(false);
        findViewById(R.id.tblLanjut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());


                // In hold mode the codes POD1 and POD2 are left out, leaving POD3 as the only POD
                // choice, so a batch with a NOMOR_DOP sees 20 entries instead of 22.
                if(isHold) {
                    spnStatus = Nson.readJson("[[\"POD3\",\"POD DI DOP\"], [\"DEX1\",\"TANPA ALAMAT\"],[\"DEX2\",\"DITOLAK PENERIMA\"],[\"DEX3\",\"DITOLAK KARENA RUSAK\"],[\"DEX4\",\"DITOLAK KARENA PEMBAYARAN\"],[\"DEX5\",\"PENERIMA LANGSUNG TIDAK DITEMPAT\"],[\"DEX6\",\"DITUNDA KARENA PEMBAYARAN \"],[\"DEX7\",\"DITUNDA KARENA LAINNYA\"],[\"DEX8\",\"PINDAH ALAMAT\"],[\"DEX9\",\"TIDAK DIKENAL DI ALAMAT\"],[\"DEX10\",\"SALAH ALAMAT\"],[\"DEX11\",\"DOP TUTUP\"],[\"DEX12\",\"DILUAR WILAYAH DELIVERY\"],[\"DEX13\",\"LOKASI TERTUTUP\"],[\"DEX14\",\"BELUM JATUH TEMPO\"],[\"DEX15\",\"KE RUTE LAINNYA\"],[\"DEX16\",\"FORCE MAJEUR\"],[\"DEX17\",\"TIDAK TERDELIVERY \"],[\"DEX18\",\"SALAH RUTE\"],[\"DEX19\",\"KENDARAAN RUSAK\"]]");
                } else {
                    spnStatus = Nson.readJson("[[\"POD1\",\"POD ALAMAT\"], [\"POD2\",\"POD RELEASE\"], [\"POD3\",\"POD DI DOP\"], [\"DEX1\",\"TANPA ALAMAT\"],[\"DEX2\",\"DITOLAK PENERIMA\"],[\"DEX3\",\"DITOLAK KARENA RUSAK\"],[\"DEX4\",\"DITOLAK KARENA PEMBAYARAN\"],[\"DEX5\",\"PENERIMA LANGSUNG TIDAK DITEMPAT\"],[\"DEX6\",\"DITUNDA KARENA PEMBAYARAN \"],[\"DEX7\",\"DITUNDA KARENA LAINNYA\"],[\"DEX8\",\"PINDAH ALAMAT\"],[\"DEX9\",\"TIDAK DIKENAL DI ALAMAT\"],[\"DEX10\",\"SALAH ALAMAT\"],[\"DEX11\",\"DOP TUTUP\"],[\"DEX12\",\"DILUAR WILAYAH DELIVERY\"],[\"DEX13\",\"LOKASI TERTUTUP\"],[\"DEX14\",\"BELUM JATUH TEMPO\"],[\"DEX15\",\"KE RUTE LAINNYA\"],[\"DEX16\",\"FORCE MAJEUR\"],[\"DEX17\",\"TIDAK TERDELIVERY \"],[\"DEX18\",\"SALAH RUTE\"],[\"DEX19\",\"KENDARAAN RUSAK\"]]");
                }

                ArrayAdapter<Vector<String>> arrayAdapter = new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_pod1_status_item, spnStatus.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_pod1_status_item);
                        ((TextView) v.findViewById(R.id.txtTrack)).setText(spnStatus.getData(position).getData(1).asString());

                        // Entries whose code starts with POD are bolded, using the same prefix
                        // test the click handler uses to pick the next screen.
                        if (spnStatus.getData(position).getData(0).asString().startsWith("POD")) {
                            TextView textView = ((TextView) v.findViewById(R.id.txtTrack));
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        }

                        return v;
                    }
                };

                // Index 0 is preselected, but nothing is launched until a row is tapped, and the
                // dialog is dismissed before the next screen starts.
                dlg.setSingleChoiceItems(arrayAdapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A POD code goes to Pod1_TandaActivity, which forwards STATUS and
                        // STATUSNAME to Pod1_DetailActivity after a profile scan or signature; DEX
                        // codes go straight to the detail screen.
                        if(spnStatus.getData(which).getData(0).asString().startsWith("POD")){
                            Intent intent = new Intent(getActivity(), Pod1_TandaActivity.class);
                            intent.putExtra("STATUS", spnStatus.getData(which).getData(0).asString());
                            intent.putExtra("STATUSNAME", spnStatus.getData(which).getData(1).asString());
                            startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent(getActivity(), Pod1_DetailActivity.class);
                            intent.putExtra("STATUS", spnStatus.getData(which).getData(0).asString());
                            intent.putExtra("STATUSNAME", spnStatus.getData(which).getData(1).asString());
                            startActivityForResult(intent, 1);
                        }
                    }
                });

                dlg.create().show();

            }
        });

        populate();
    }

    /**
     * Rebuilds the list from the table: clears it, resets isHold, then stores track and barcode
     * for each POD row and checks its decoded NOMOR_DOP. For rows with DOP values X then Y, isHold
     * ends true and hCode ends Y, the last one seen.
     */
    public void populate() {
        nListArray.asArray().clear();
        isHold=false;
        Nson nson = XConnection.DBquery("SELECT track, barcode FROM SMART WHERE status ='POD' "+
                "  ");

        for (int i = 0; i < nson.getData("data").size(); i++) {
            Nson field = Nson.newObject();
            field.setData("text", getText(nson, i, "track"));
            field.setData("barcode", getText(nson, i, "barcode"));
            nListArray.addData(field);

               String hc =  Barcode.decodeBarcode(getText(nson,i,"barcode")).getData("NOMOR_DOP").asString();
               if(!hc.equals("")){
                   isHold=true;
                   hCode=hc;
               }
        }
        // Reports the row count and refreshes the list before enabling continue, so the button
        // state matches the rows just loaded.
        sendBarcodeCount(nson.getData("data").size());
        notifyDataSetChanged(R.id.lstView);
        findViewById(R.id.tblLanjut).setEnabled(nListArray.size() >0);

    }

    /**
     * Validates a scan before storing it. A wrong format, a track already listed (compared
     * case-insensitively against NOMOR_KIRIMAN) or, in hold mode, a different NOMOR_DOP each show
     * a message and store nothing.
     */
    @Override
    public void onReceiveBarcode(String text, String format) {
        Nson barcode = Barcode.decodeBarcode(text);
        String track = barcode.getData("NOMOR_KIRIMAN").asString();
        if(Barcode.isMyBarcode(barcode)) {
            for(int i = 0; i < nListArray.size(); i++) {
                if(nListArray.getData(i).getData("text").asString().equalsIgnoreCase(track)) {
                    showInfo("BARCODE SUDAH ADA");
                    return;
                }
            }
            // Enforced only once a DOP barcode is listed. With an empty or non-DOP list any
            // barcode is accepted, and an accepted DOP barcode switches the batch into hold mode
            // on the next populate(). With hCode A1, a scan whose NOMOR_DOP is empty is rejected.
            if(isHold) {
                if (!hCode.equalsIgnoreCase(barcode.getData("NOMOR_DOP").asString())) {
                    showInfo("POD DOP, harus di DOP yg sama");
                    return;
                }
            }

            // Stored as unsynced, with the re-encoded barcode from BARCODE_ENCODE, which
            // populate() and the row views decode again.
            XConnection.DBinsert("SMART",
                    getDBProfile(),
                    getDBSession(),
                "sync=NO",
                    "track=" + track,
                    "barcode=" + barcode.getData("BARCODE_ENCODE").asString(),
                    "status=POD");
            // Reloading rather than appending keeps isHold, hCode and the continue button in step
            // with the table.
            populate();
        } else {
            showInfo("BARCODE FORMAT SALAH");
        }
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }

    @Override
    public void doubleBackPressedtoFinish() {
        // Deletes every SMART row with status POD, discarding the whole scanned batch.
        XConnection.DBdelete("SMART", "status=?", new String[]{"POD"});
    }
}
