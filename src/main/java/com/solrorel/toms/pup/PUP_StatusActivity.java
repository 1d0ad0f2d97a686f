/*
 * Shows a fixed list of pickup status codes and opens the next screen for the one the user taps.
 * Each entry pairs a code with a label, and only the label is shown. The first three entries open
 * PUPActivity, and every later entry opens PUP_KeteranganActivity. Both screens receive the chosen
 * code as STATUS plus the PUPID and ORIGIN passed to this screen.
 */
package com.solrorel.toms.pup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

import java.util.Vector;

public  class PUP_StatusActivity extends AppActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_status);
        setTitleUp("PUP STATUS");

        // Each element is a pair of status code and label; onItemClick relies on this order, so
        // the first three entries must stay the ones handled by PUPActivity.
        nListArray=Nson.readJson("[[\"PUP1\",\"PUP ALAMAT\"],[\"PUP2\",\"PUP DOP\"],[\"PUP3\",\"PUP BOX\"],[\"PUP4\",\"HAL EXPIRED\"],[\"PUX 1\",\"< MINIMUM, MENOLAK MEMBAYAR\"],[\"PUX 2\",\"TIDAK DI TEMPAT\"],[\"PUX 3\",\"TIDAK DIKENAL\"],[\"PUX 4\",\"SALAH ALAMAT\"],[\"PUX 5\",\"CASH TIDAK SIAP\"],[\"PUX 6\",\"SALAH RUTE, DIKEMBALIKAN\"],[\"PUX 7\",\"SALAH RUTE, GAGAL\"],[\"PUX 8\",\"DIBATALKAN\"],[\"PUX 9\",\"FORCE MAJEUR\"],[\"PUX 10\",\"KENDARAAN PENUH\"],[\"PUX 11\",\"GAGAL PUP\"],[\"PUX 12\",\"KENDARAAN RUSAK\"]]");
        find(R.id.lstView,ListView.class).setAdapter(new ArrayAdapter<Vector<String>>(getActivity(),R.layout.activity_pup_status_item,nListArray.asArray()){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call instead of reusing convertView, and only the
                // label at index 1 is shown.
                View v= UtilityAndroid.inflate(getActivity(),R.layout.activity_pup_status_item);
                ((TextView)v.findViewById(R.id.txtStatus)).setText(nListArray.getData(position).getData(1).asString());

                return v;
            }
        });

        find(R.id.lstView,ListView.class).setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
                // Positions 3 and above (PUP4 and all PUX codes) go to PUP_KeteranganActivity;
                // positions 0 to 2 (PUP1 to PUP3) go to PUPActivity.
                if(pos>=3) {
                    Intent intent = new Intent(getActivity(),PUP_KeteranganActivity.class);
                    if (getIntent() != null){
                        intent.putExtra("PUPID", getIntentStringExtra("PUPID"));
                        intent.putExtra("DISID", getIntentStringExtra("PUPID"));
                        // STATUS carries the code at index 0 of the tapped pair, not the label
                        // shown in the row.
                        intent.putExtra("STATUS", nListArray.getData(pos).getData(0).asString());
                        intent.putExtra("ORIGIN", getIntentStringExtra("ORIGIN"));
                    }
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), PUPActivity.class);

                    if (getIntent() != null) {
                        intent.putExtra("PUPID", getIntentStringExtra("PUPID"));
                        intent.putExtra("DISID", getIntentStringExtra("PUPID"));
                        intent.putExtra("STATUS", nListArray.getData(pos).getData(0).asString());
                        intent.putExtra("ORIGIN", getIntentStringExtra("ORIGIN"));
                    }
                    startActivity(intent);
                }


                }
            });

    }


}
