/*
 * Shows a fixed-layout screen with its own title. Both the home arrow and the back key are routed
 * through doubleBackPressed.
 */
package com.solrorel.toms.pup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.solrorel.toms.R;
import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

public class PUP_NonDispActivity extends AppActivity {

    private Nson spnStatus = Nson.newArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pup_nondisp);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitleCount(0);
    }

    /**
     * The title count is added only when nonzero; onCreate always passes zero.
     */
    private void setTitleCount(int count) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (count == 0) {
                actionBar.setTitle("NON DISPATCH NON LABEL  PUP ");
            } else {
                actionBar.setTitle("NON DISPATCH NON LABEL  PUP(" + count + ")");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doubleBackPressed();
        }
        // Every menu item is reported as handled, whether or not it is the home arrow.
        return true;
    }

    @Override
    public void onBackPressed() {
        doubleBackPressed();
    }
}
