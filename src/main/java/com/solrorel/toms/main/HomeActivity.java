/*
 * Builds the app's home menu: a grid of tiles, each opening one work screen, plus an action bar
 * menu with logout and a link to SyncActivity. onCreate sets up the action bar, stores the last
 * known location in AppApplication and calls populate. populate fills the shared nPopulate list
 * inside a Messagebox progress task, then attaches an adapter and a click listener to the grid.
 * Each nPopulate entry holds a menu id, an icon resource and a label. A tile's grid position
 * indexes that list, and the entry's id picks the activity to start.
 */
package com.solrorel.toms.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.RunnableX;
import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.AddressActivity;
import com.solrorel.toms.AktifitasActivity;
import com.solrorel.toms.DamageActivity;
import com.solrorel.toms.DeliveryActivity;
import com.solrorel.toms.ExceptionActivity;
import com.solrorel.toms.InStationActivity;
import com.solrorel.toms.IncomingActivity;
import com.solrorel.toms.LabelPrinter;
import com.solrorel.toms.LoginActivity;
import com.solrorel.toms.OutgoingActivity;
import com.solrorel.toms.R;
import com.solrorel.toms.ReturnActivity;
import com.solrorel.toms.RevisiActivity;
import com.solrorel.toms.StationActivity;
import com.solrorel.toms.SyncActivity;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.app.AppApplication;
import com.solrorel.toms.biaya.BiayaActivity;
import com.solrorel.toms.chat.ChatsActivity;
import com.solrorel.toms.cons.ConActivity;
import com.solrorel.toms.cons.ConSetActivity;
import com.solrorel.toms.kasbon.KasbonActivity;
import com.solrorel.toms.onroad.OnRoadActivity;
import com.solrorel.toms.pod.Pod1_StatusActivity;
import com.solrorel.toms.pup.PUPActivity;
import com.solrorel.toms.ris.RampIncomingActivity;
import com.solrorel.toms.transport.TransportActivity;
import com.smart.data.Nson;

import java.util.Vector;

public class HomeActivity extends AppActivity {

    /**
     * Menu ids, stored under "id" in each nPopulate entry and compared in the grid click handler
     * to choose the screen to open. Only their distinctness matters; the grid order comes from the
     * order entries are added in populate, not from these numbers.
     */
    private static final int MN_DELIVERY = 1;

    private static final int MN_POD1 = 2;

    private static final int MN_AKTIVITAS = 3;

    private static final int MN_ONROAD = 4;

    private static final int MN_PUX = 5;

    private static final int MN_LOGIN = 6;

    private static final int MN_ADDRESS = 7;

    private static final int MN_CON = 8;

    private static final int MN_CHAT = 9;

    private static final int MN_LABEL_PRINT = 10;

    private static final int MN_IN_STATION = 11;

    private static final int MN_STATION = 12;

    private static final int MN_INCOMING = 13;

    private static final int MN_OUTGOING = 14;

    private static final int MN_RETURN = 15;

    private static final int MN_DAMAGE = 16;

    private static final int MN_EXCEPTION = 17;

    private static final int MN_KASBON = 18;

    private static final int MN_RIS = 19;

    private static final int MN_TRANPORT = 20;

    private static final int MN_BIAYA = 21;

    private static final int MN_CON_SET = 22;

    private static final int MN_REVISI = 23;

    /**
     * Shared by populate's task, the adapter and the click listener. Position i in this array is
     * tile i in the grid. Nothing here clears it, so each populate call appends another full set
     * of entries.
     */
    Nson nPopulate = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppApplication.afterUrl(findViewById(R.id.imgOffline));

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the icon and
        // custom view are set only when one exists.
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.icontcat);
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent view; it reaches the screen only through setCustomView on
            // the next line.
            View v = inflator.inflate(R.layout.actionbar_home, null);
            actionBar.setCustomView(v);
        }

        // The location arrives through a callback, so the grid below is built without waiting for
        // it. The stored value is kept in AppApplication for code outside this screen.
        getLastLocation(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                AppApplication.setLastCurrentLocation(location);
            }
        });

        GridView gridView = (GridView) find(R.id.gridView);
        // populate appends to nPopulate, so it is called once here, when the activity is created.
        populate(gridView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getActivity());
        menuInflater.inflate(R.menu.home, menu);
        // Forces the about item into the action bar as an icon instead of the overflow menu,
        // whatever the menu resource says.
        menu.findItem(R.id.about).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout asks for confirmation first; the session settings are cleared only when the user
        // confirms with YA.
        if (item.getItemId() == R.id.logout) {
            Messagebox.showDialog(getActivity(), "LOGOUT", "YAKIN LOGOUT  ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both settings are blanked before the login screen starts, so
                            // anything that reads them afterwards gets empty strings.
                            setSetting("N-LOG", "");
                            setSetting("N-TOKEN", "");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Closing this activity keeps the home menu from coming back when the
                            // user presses Back on the login screen.
                            finish();
                        }
                    },
                    null);

        } else if (item.getItemId() == R.id.about) {
            // The about item opens SyncActivity. The intent carries no extras, unlike the grid
            // tiles, which pass a TITLE.
            Intent intent = new Intent(getActivity(), SyncActivity.class);
            startActivity(intent);
        }

        // Returns true for every item, including ids matched by neither branch.
        return true;
    }

    /**
     * run fills nPopulate and sets a result string, then runOnUI reads that result and wires the
     * grid. The grid is passed into RunnableX and read back in runOnUI as objects[0], which is why
     * the cast there is safe.
     */
    public void populate(GridView v) {
        Messagebox.showProsesBar(getActivity(), new RunnableX(v) {
            @Override
            public void run() {
                AppApplication.getInstance().getArgsData();
                // The order of these addData calls fixes the grid layout. The 15 entries take
                // positions 0 to 14, so ABSEN is the first tile and RIS the last.
                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_AKTIVITAS)
                        .setData("icon", R.drawable.absen)
                        .setData("text", "ABSEN"));

                // The label shown on a tile need not match its constant's name: MN_DELIVERY
                // appears as DEL SORT, and MN_ONROAD below appears as PUP & DEL.
                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_DELIVERY)
                        .setData("icon", R.drawable.dsort)
                        .setData("text", "DEL SORT"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_ONROAD)
                        .setData("icon", R.drawable.delivery)
                        .setData("text", "PUP & DEL"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_LABEL_PRINT)
                        .setData("icon", R.drawable.printlabel)
                        .setData("text", "LABEL"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_CHAT)
                        .setData("icon", R.drawable.chat)
                        .setData("text", "PESAN"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_ADDRESS)
                        .setData("icon", R.drawable.entryaddress)
                        .setData("text", "ALAMAT"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_REVISI)
                        .setData("icon", R.drawable.revisi)
                        .setData("text", "REVISI"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_IN_STATION)
                        .setData("icon", R.drawable.station)
                        .setData("text", "KURIR IN"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_INCOMING)
                        .setData("icon", R.drawable.incoming)
                        .setData("text", "ASP IN"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_OUTGOING)
                        .setData("icon", R.drawable.outgoing)
                        .setData("text", "ASP OUT"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_RETURN)
                        .setData("icon", R.drawable.return1)
                        .setData("text", "RETURN"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_STATION)
                        .setData("icon", R.drawable.stockopname)
                        .setData("text", "STOCK OPNAME"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_DAMAGE)
                        .setData("icon", R.drawable.damage)
                        .setData("text", "DAMAGE"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_EXCEPTION)
                        .setData("icon", R.drawable.exceptions)
                        .setData("text", "EXCEPTION"));

                nPopulate.addData(Nson.newObject()
                        .setData("id", MN_RIS)
                        .setData("icon", R.drawable.terminalin)
                        .setData("text", "RIS"));

                // The result is an empty JSON object. runOnUI parses it, so it must stay valid
                // JSON text.
                setResult("{}");
            }

            @Override
            public void runOnUI(Object... objects) {
                // This is the GridView that populate received, given to RunnableX when the task
                // was created.
                GridView gridView = (GridView) objects[0];
                // With the "{}" set in run, both ERROR and error read as empty strings.
                Nson n = Nson.readJson(String.valueOf(getResult()));
                if (!n.getData("ERROR").asString().equalsIgnoreCase("")
                        && n.getData("error").asString().equalsIgnoreCase("")) {
                }

                // The list given to the constructor tells the ArrayAdapter how many cells to
                // report. getView then reads label and icon directly from nPopulate by position,
                // so both must describe the same entries.
                ArrayAdapter<Vector<String>> arrayAdapter = new ArrayAdapter<Vector<String>>(getActivity(), R.layout.activity_home_item, nPopulate.asArray()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new cell is inflated for every call and convertView is never reused.
                        // Each tile is rebuilt from its nPopulate entry: "text" for the label and
                        // "icon" as a drawable resource id.
                        View v = UtilityAndroid.inflate(getActivity(), R.layout.activity_home_item);
                        ((TextView) v.findViewById(R.id.txtIcon)).setText(nPopulate.getData(position).getData("text").asString());
                        ((ImageView) v.findViewById(R.id.imgIcon)).setImageResource(nPopulate.getData(position).getData("icon").asInteger());
                        return v;
                    }
                };

                gridView.setAdapter(arrayAdapter);
                // Clicks are resolved through nPopulate's "id" value, not the raw position, so
                // changing the order of the addData calls does not change which screen a given
                // tile opens.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int pos, long id) {

                        Intent intent;
                        // Example: tapping position 1 reads the second entry added, id MN_DELIVERY
                        // (1), so DeliveryActivity starts with TITLE "DEL SORT". Position 0 holds
                        // id 3, which opens AktifitasActivity with TITLE "ABSEN".
                        if (nPopulate.getData(pos).getData("id").asInteger() == MN_DELIVERY) {
                            intent = new Intent(getActivity(), DeliveryActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_POD1) {
                            intent = new Intent(getActivity(), Pod1_StatusActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_AKTIVITAS) {
                            intent = new Intent(getActivity(), AktifitasActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_ONROAD) {
                            intent = new Intent(getActivity(), OnRoadActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_PUX) {
                            intent = new Intent(getActivity(), PUPActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_LOGIN) {
                            intent = new Intent(getActivity(), LoginActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_ADDRESS) {
                            intent = new Intent(getActivity(), AddressActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_CON) {
                            intent = new Intent(getActivity(), ConActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_CON_SET) {
                            intent = new Intent(getActivity(), ConSetActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_CHAT) {
                            intent = new Intent(getActivity(), ChatsActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_LABEL_PRINT) {
                            intent = new Intent(getActivity(), LabelPrinter.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_REVISI) {
                            intent = new Intent(getActivity(), RevisiActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_IN_STATION) {
                            intent = new Intent(getActivity(), InStationActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_STATION) {
                            intent = new Intent(getActivity(), StationActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_INCOMING) {
                            intent = new Intent(getActivity(), IncomingActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_OUTGOING) {
                            intent = new Intent(getActivity(), OutgoingActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_RETURN) {
                            intent = new Intent(getActivity(), ReturnActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_DAMAGE) {
                            intent = new Intent(getActivity(), DamageActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_EXCEPTION) {
                            intent = new Intent(getActivity(), ExceptionActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_KASBON) {
                            intent = new Intent(getActivity(), KasbonActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_RIS) {
                            intent = new Intent(getActivity(), RampIncomingActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_TRANPORT) {
                            intent = new Intent(getActivity(), TransportActivity.class);
                        } else if (nPopulate.getData(pos).getData("id").asInteger() == MN_BIAYA) {
                            intent = new Intent(getActivity(), BiayaActivity.class);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                        }
                        // The tile's label travels as the TITLE extra, so each opened screen
                        // receives the same text that was shown on its tile.
                        intent.putExtra("TITLE", nPopulate.getData(pos).getData("text").asString());
                        // Every tile starts its screen with the same request code, 1, so a
                        // returned result cannot tell which tile opened it.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's doubleBackPressed handling instead of the default
        // behaviour, which would simply close the activity.
        doubleBackPressed();
    }
}
