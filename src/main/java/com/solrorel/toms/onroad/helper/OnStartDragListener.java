package com.solrorel.toms.onroad.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder ask its owner to begin dragging it.
 */
public interface OnStartDragListener {

    //Called when a view is requesting a start of a drag.
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
