/*
 * Activity that only runs the base AppActivity setup and sets no layout of its own.
 */
package com.solrorel.toms.pod;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solrorel.toms.app.AppActivity;

public class PodOpen extends AppActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
