/*
 * Callbacks a row holder runs when a gesture starts and ends.
 */
package com.solrorel.nikita.utility.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();
    void onItemClear();
}
