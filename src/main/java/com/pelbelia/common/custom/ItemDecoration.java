/*
 * Adds the same gaps to every item's right and bottom, and nothing to its left or top.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// gives items the spacings as offsets and draws nothing, so color goes unused
public class ItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontal;
    private final int mVertical;

    public ItemDecoration(Context context, int color, int horizontal, int vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
    }

    public void setOnlySetItemOffsetsButNoDraw(boolean onlySetItemOffsetsButNoDraw) {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even the last item gets the gaps; e.g. 10 and 20 put 10 to the right of each item and 20
        // below it.
        outRect.set(0, 0, mHorizontal, mVertical);
    }
}
