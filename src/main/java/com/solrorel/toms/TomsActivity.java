/*
 * Hosts the main screen: a toolbar with a drawer toggle, a navigation drawer, a floating action
 * button and an options menu with a barcode item. Drawer items either swap a form fragment into
 * contentform and retitle the action bar, or open the sync screen, or log out. Fragments can use
 * the public helpers to lock the drawer, show or hide the button, and show or hide the barcode
 * item. The barcode flag takes effect when invalidateOptionsMenu makes the framework call
 * onPrepareOptionsMenu again. A receiver for com.smart.toms is registered only between onStart and
 * onStop.
 */
package com.solrorel.toms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solrorel.nikita.utility.UtilityAndroid;
import com.solrorel.toms.forms.CashForm;
import com.solrorel.toms.forms.DeliveryForm;
import com.solrorel.toms.forms.LabelForm;
import com.solrorel.toms.forms.OnRoadForm;
import com.solrorel.toms.forms.ReturnForm;
import com.solrorel.toms.forms.StationForm;
import com.solrorel.toms.main.FirstActivity;

public class TomsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The toggle is held as a field so it lives as long as the activity. It is the drawer's
     * listener and turns the toolbar icon into a drawer opener.
     */
    ActionBarDrawerToggle toggle;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Controls whether the barcode menu item is visible; onPrepareOptionsMenu reads it. It starts
     * as true, so the item shows until hideBarcodeButton is called.
     */
    boolean barcodeScan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle must be the drawer's listener to follow open and close events. syncState then
        // matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The button starts visible; fragments may hide it later through hideFloatingActionButton.
        showFloatingActionButton();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop keeps the receiver active only while the
        // activity is started, and each register is paired with exactly one unregister.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.smart.toms");
        registerReceiver(receiver, intentFilter);

        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);

        super.onStop();
    }

    public String getArgumentAsString(String name) {
        // Returns an empty string instead of null when there is no intent or no such extra, so
        // callers can use the result directly.
        return (getIntent() != null && getIntent().getStringExtra(name) != null) ? getIntent().getStringExtra(name) : "";
    }

    public int getArgumentAsInt(String name) {
        // A missing extra reads as 0, so a stored 0 cannot be told apart from an absent value.
        return getIntent().getIntExtra(name, 0);
    }

    public void hideDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Locking the drawer closed stops it from opening by swipe. Enabling home-as-up then shows
        // a back arrow in place of the drawer icon.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void hideFloatingActionButton() {
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void showFloatingActionButton() {
        findViewById(R.id.fab).setVisibility(View.VISIBLE);
    }

    public void hideBarcodeButton() {
        // invalidateOptionsMenu makes the framework run onPrepareOptionsMenu again, which applies
        // the new flag. Without it, the item would keep its old visibility.
        barcodeScan = false;
        invalidateOptionsMenu();
    }

    public void showBarcodeButton() {
        barcodeScan = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is closed does it fall through to
        // the default behaviour, such as finishing the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toms, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itmBarcode = menu.findItem(R.id.action_barcode);

        // The menu is prepared again after each invalidateOptionsMenu, so the item always follows
        // the current barcodeScan value.
        itmBarcode.setVisible(barcodeScan);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_barcode) {

            Intent intent = new Intent(this, BarcodeActivity.class);
            // Request code 1 separates the barcode screen's result from the sync screen's, which
            // uses code 13.
            startActivityForResult(intent, 1);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Selecting the barcode item here changes no content, but the drawer is still closed
        // below.
        if (id != R.id.action_barcode) {
            Fragment newFragment;
            FragmentManager fragmentManager;

            // Each form branch replaces whatever fragment is in contentform, always using
            // newInstance(0), and sets a matching title. No transaction is added to the back
            // stack, so Back does not return to the previous form.
            if (id == R.id.mn_delivery) {
                newFragment = DeliveryForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("DELIVERY");

            } else if (id == R.id.mn_onroad) {
                newFragment = OnRoadForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("ONROAD");

            } else if (id == R.id.mn_cash) {
                newFragment = CashForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("CASH");

            } else if (id == R.id.mn_sta) {
                newFragment = StationForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("STATION");

            } else if (id == R.id.mn_ret) {
                newFragment = ReturnForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("RETURN");
            } else if (id == R.id.mn_label) {
                newFragment = LabelForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("LABEL");
            } else if (id == R.id.mn_cash) {
                newFragment = LabelForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("CASH");
            } else if (id == R.id.mn_cash) {
                newFragment = DeliveryForm.newInstance(0);
                fragmentManager = getSupportFragmentManager();

                fragmentManager.beginTransaction().replace(R.id.contentform, newFragment).commit();
                getSupportActionBar().setTitle("LABEL");

            } else if (id == R.id.nav_sync) {
                // The sync screen is started for a result with request code 13.
                Intent intent = new Intent(this, SyncActivity.class);
                startActivityForResult(intent, 13);
            } else if (id == R.id.nav_logout) {
                // The "activity" setting is cleared before FirstActivity opens, and finish removes
                // this activity so Back cannot return to it.
                UtilityAndroid.setSetting(this, "activity", "");

                Intent intent = new Intent(this, FirstActivity.class);
                startActivity(intent);
                finish();
            }
        }

        // The drawer is closed for every item handled here, and returning true marks the selection
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
}
