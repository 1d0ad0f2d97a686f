/*
 * Backs a RecyclerView with either an Nson array or a plain List, and lets rows be reordered by
 * drag and removed by swipe through ItemTouchHelper. Both constructors store the recycler view,
 * but no gesture works until setAdapterMoveable attaches a helper. The inner callback turns
 * gestures into onItemMove and onItemDismiss, which edit the list from getItemsAsList in place and
 * then notify the adapter. Rows default to blank TextViews, so subclasses override onCreateView
 * and onBindViewHolder to show data. A subclass's onBindViewHolder should call super to keep the
 * touch-down drag, and onItemSelected or onItemClear can veto the row highlight.
 */
package com.solrorel.nikita.utility;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrorel.nikita.utility.helper.ItemTouchHelperAdapter;
import com.solrorel.nikita.utility.helper.ItemTouchHelperViewHolder;
import com.smart.data.Nson;

import java.util.Collections;
import java.util.List;

public class ListAdapterX extends RecyclerView.Adapter<ListAdapterX.ItemViewHolder> implements ItemTouchHelperAdapter {



    /**
     * Nson store; when non-null it takes precedence over aItems in getItemsAsList.
     */
    private Nson mItems;
    /**
     * Plain list store, used only when mItems is null.
     */
    private List aItems;
    public RecyclerView recyclerView;
    private PopupMenu.OnMenuItemClickListener itemClickListener;
    /**
     * Null until setAdapterMoveable runs with a true flag, which is why the touch listener checks
     * for null.
     */
    ItemTouchHelper mItemTouchHelper;

    /**
     * With both flags false it does nothing and no helper is attached. It relies on recyclerView,
     * which both constructors set, and each call with a true flag builds and attaches a new
     * helper.
     */
    public void setAdapterMoveable(boolean sortable, boolean swipable) {
        if (sortable || swipable) {
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback(this, sortable, swipable);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public ListAdapterX(RecyclerView recyclerView, Nson mItems) {
        this.mItems = mItems;
        this.recyclerView = recyclerView;
    }
    public ListAdapterX(RecyclerView recyclerView, List mItems) {
        this.aItems = mItems;
        this.recyclerView = recyclerView;
    }
    public Nson getItemsAsNson() {
        return this.mItems;
    }
    public List getItemsAsList() {
        // Item count, moves and removals all go through this method. If neither store was given,
        // it returns null and the caller's size, swap or remove throws NullPointerException.
        return (mItems != null) ? mItems.asArray() : aItems;
    }

    //---Override Function
    public View onCreateView(ViewGroup parent, int viewType) {
        // The default row is an empty TextView built from the recycler view's context. parent and
        // viewType are ignored here.
        return new TextView(recyclerView.getContext());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // The anonymous holder lets the adapter's hooks veto the default look: when a hook returns
        // false, the holder's own background change is skipped.
        return new ItemViewHolder(onCreateView(parent, viewType)) {
            @Override
            public void onItemSelected() {
                if (!ListAdapterX.this.onItemSelected(this)) return;
                super.onItemSelected();
            }

            @Override
            public void onItemClear() {
                if (!ListAdapterX.this.onItemClear(this)) return;
                super.onItemClear();
            }
        };
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // On sortable rows every touch-down starts a drag at once, with no long press needed
        // (getMovementFlags gives no drag otherwise). Returning false lets other handlers still
        // receive the event.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (mItemTouchHelper != null) mItemTouchHelper.startDrag(holder);
                }
                return false;
            }
        });
    }

    /**
     * Subclass hook; returning false keeps the row's background unchanged when a drag or swipe
     * starts.
     */
    public boolean onItemSelected(ItemViewHolder itemViewHolder) {
        return true;
    }

    /**
     * Subclass hook; returning false skips resetting the background to transparent when the
     * gesture ends.
     */
    public boolean onItemClear(ItemViewHolder itemViewHolder) {
        return true;
    }

    //----End Override
    @Override
    public void onItemDismiss(int position) {
        // The item is removed from the list before the adapter is notified, so the item count
        // already matches when RecyclerView animates the removal.
        getItemsAsList().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps two entries rather than removing and reinserting one. For example, with [a,b,c],
        // moving 0 to 1 gives [b,a,c], and then moving 1 to 2 gives [b,c,a].
        Collections.swap(getItemsAsList(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return getItemsAsList().size();
    }


    /**
     * Turns ItemTouchHelper gestures into calls on the adapter interface and draws the swipe fade.
     * The two flags, fixed at construction, decide which gestures are enabled.
     */
    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;
        private boolean sortable;
        private boolean swipable;
        public static final float ALPHA_FULL = 1.0f;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean sortable, boolean swipable) {
            mAdapter = adapter;
            this.sortable = sortable;
            this.swipable = swipable;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // The touch-down listener in onBindViewHolder also starts drags, so long press is not
            // the only way in.
            return sortable;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipable;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // When sortable, grids drag in all four directions and cannot be swiped. Lists drag
            // vertically and swipe toward either START or END, which follow layout direction.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = sortable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                final int dragFlags = sortable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            // Rows of different view types are never swapped; the dragged row keeps its place and
            // no move reaches the adapter.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Direction is ignored, so a swipe either way removes the row.
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fades the row linearly with swipe distance. For example, a 300-pixel-wide row
                // swiped 150 pixels is drawn at 1.0 - 150/300 = 0.5, and at full width it reaches
                // 0.
                final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                // Drags keep the default drawing.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item to change
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // Only holders implementing the interface get the highlight; ItemViewHolder does.
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder =
                            (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // Restores the opacity lowered in onChildDraw, since the same view can be reused for
            // another row.
            viewHolder.itemView.setAlpha(ALPHA_FULL);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder =
                        (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }
    }

    /**
     * The holder's content is the row view itself. Selection paints a light background, and
     * clearing sets it to transparent.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        public final View content;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.content = itemView;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
            itemView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }

        @Override
        public void onItemClear() {
            // A transparent background removes the selection highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
