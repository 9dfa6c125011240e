/*
 * Adds spacing around RecyclerView items. Items at adapter positions from firstLineCount onward
 * get spaceInPx above and half of spaceInPx on each side. The first firstLineCount items get
 * firstLineSpaceInPx above only when first-line spacing is enabled. Giving each item half the
 * space on left and right places the full spaceInPx between two neighbours.
 */
package me.evtatia.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceInPx;
    private int firstLineCount = 1;
    private int firstLineSpaceInPx;
    private boolean isFirstLineNeed = false;

    public RecyclerViewItemDecoration(int spaceInPx) {
        this.spaceInPx = spaceInPx;
    }

    public RecyclerViewItemDecoration(int spaceInPx, int firstLineSpaceInPx, int firstLineCount) {
        this.spaceInPx = spaceInPx;
        isFirstLineNeed = true;
        this.firstLineSpaceInPx = firstLineSpaceInPx;
        this.firstLineCount = firstLineCount;
    }

    /**
     * With true, the first line reuses spaceInPx, and since firstLineCount stays 1 only position 0
     * is affected.
     */
    public RecyclerViewItemDecoration(int spaceInPx, boolean isFirstLineNeed) {
        this.spaceInPx = spaceInPx;
        this.isFirstLineNeed = isFirstLineNeed;
        if (isFirstLineNeed) {
            firstLineSpaceInPx = spaceInPx;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // For example, with spaceInPx 20 and firstLineCount 3, position 5 gets top 20, left 10 and
        // right 10. Positions 0 to 2 get top firstLineSpaceInPx if enabled and no offset
        // otherwise. A view without an adapter position (-1) also falls into the first-line
        // branch.
        if (parent.getChildAdapterPosition(view) >= firstLineCount) {
            outRect.top = spaceInPx;
            outRect.left = spaceInPx / 2;
            outRect.right = spaceInPx / 2;
        } else if(isFirstLineNeed) {
            outRect.top = firstLineSpaceInPx;
            outRect.left = spaceInPx / 2;
            outRect.right = spaceInPx / 2;
        }
    }
}
