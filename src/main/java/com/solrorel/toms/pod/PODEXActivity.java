/*
 * Hosts one form fragment chosen by the FORM argument, with the navigation drawer hidden. The
 * argument is matched without regard to case: POD and PODLIST both get the title POD, and PUP gets
 * the title PUP. Any other value leaves the contentform container empty and the title unchanged.
 */
package com.solrorel.toms.pod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solrorel.toms.R;
import com.solrorel.toms.TomsActivity;
import com.solrorel.toms.forms.PODForm;
import com.solrorel.toms.forms.PODListForm;
import com.solrorel.toms.forms.PUPForm;

public class PODEXActivity extends TomsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideDrawer();

        // The argument is read again in each else-if branch, so a value of "pup" skips the first
        // two branches and still matches the third.
        if (getArgumentAsString("FORM").equalsIgnoreCase("POD")){
            Fragment fragment = PODForm.newInstance("", "");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.contentform, fragment).commit();
            getSupportActionBar().setTitle("POD");
        } else if (getArgumentAsString("FORM").equalsIgnoreCase("PODLIST")){
            Fragment fragment = PODListForm.newInstance("", "");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.contentform, fragment).commit();
            getSupportActionBar().setTitle("POD");
        } else if (getArgumentAsString("FORM").equalsIgnoreCase("PUP")){
            Fragment fragment = PUPForm.newInstance("", "");
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.contentform, fragment).commit();
            getSupportActionBar().setTitle("PUP");
        }

    }

}
