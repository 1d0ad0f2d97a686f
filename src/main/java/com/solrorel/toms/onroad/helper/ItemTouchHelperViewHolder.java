/*
 * Callbacks that let a list row change its look while it is being dragged.
 */
package com.solrorel.toms.onroad.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
