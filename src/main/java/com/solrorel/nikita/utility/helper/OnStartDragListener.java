package com.solrorel.nikita.utility.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by the component able to begin a drag for a row.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
