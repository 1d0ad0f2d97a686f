/*
 * Contract for list adapters that react to an item being dragged to a new position or swiped away.
 */
package com.solrorel.toms.onroad.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
