/*
 * Activity adding nothing to AppActivity; all behaviour comes from the base class.
 */
package com.solrorel.toms.pod;

import com.solrorel.toms.app.AppActivity;

public class PodReturn extends AppActivity {
}
