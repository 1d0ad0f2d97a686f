/*
 * Lets the gesture callback move or remove rows by adapter position.
 */
package com.solrorel.nikita.utility.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
