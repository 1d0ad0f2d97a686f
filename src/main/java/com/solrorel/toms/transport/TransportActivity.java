/*
 * Activity that declares nothing of its own; all its behaviour comes from AppActivity.
 */
package com.solrorel.toms.transport;

import com.solrorel.toms.app.AppActivity;

public class TransportActivity extends AppActivity {

}
