package com.solrorel.toms;

import com.solrorel.toms.cons.ConSetActivity;

/**
 * DEL SORT: the delivery list screen, which ConSetActivity already is.
 */
public class DeliveryActivity extends ConSetActivity {
}
