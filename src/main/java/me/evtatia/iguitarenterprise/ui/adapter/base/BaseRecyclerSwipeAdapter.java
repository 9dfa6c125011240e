package me.evtatia.iguitarenterprise.ui.adapter.base;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A RecyclerView adapter whose rows may be swipe rows. mItemManger keeps each position's
 * open or closed state while rows are recycled.
 */
public abstract class BaseRecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final SwipeItemManager mItemManger = new SwipeItemManager();

    /**
     * The id of the swipe row's SwipeLayout; 0 for an adapter without swipe rows.
     */
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    public static class SwipeItemManager {
        /**
         * Keyed by position, not by view, so a state outlives the recycling of its row.
         */
        private final Set<Integer> openPositions = new HashSet<>();
        /**
         * The position each layout on screen currently shows; keys are the recycled views.
         */
        private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();

        /**
         * Binds layout to position: the state the layout had at its last position is kept for that
         * position, then the layout is opened or closed as position was left.
         */
        public void bindView(SwipeLayout layout, int position) {
            // First save the state of the position this layout is leaving, before it is reused for
            // another.
            Integer lastPosition = shownLayouts.get(layout);
            if (lastPosition != null) {
                if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
                    openPositions.add(lastPosition);
                } else {
                    openPositions.remove(lastPosition);
                }
            }
            shownLayouts.put(layout, position);
            if (openPositions.contains(position)) {
                // false: no animation, so a recycled row appears already open or closed.
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        public void removeShownLayouts(SwipeLayout layout) {
            // After this, the layout's state is not saved against its old position when it is
            // bound again.
            shownLayouts.remove(layout);
        }

        public void closeAllItems() {
            // Also forgets rows off screen, so they come back closed.
            openPositions.clear();
            for (SwipeLayout layout : shownLayouts.keySet()) {
                layout.close(true);
            }
        }
    }
}
