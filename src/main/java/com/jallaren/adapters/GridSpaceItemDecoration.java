/*
 * Pads every RecyclerView item with half of a horizontal and half of a vertical gap on each side,
 * so two neighbouring items end up separated by the whole gap.
 */
package com.jallaren.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration{

    private int spaceHorizontal, spaceVertical;

    public GridSpaceItemDecoration(int spaceHorizontal, int spaceVertical, Context ac) {
        this.spaceHorizontal = PixelUtil.dipToPx(spaceHorizontal, ac);
        this.spaceVertical = PixelUtil.dipToPx(spaceVertical,  ac);
    }
    /**
     * Halving uses integer division: a stored gap of 7 gives 3 on each side, so neighbours end up
     * 6 apart rather than 7.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemCount();
        //上边距
        outRect.top = spaceVertical / 2;
        //下边距
        outRect.bottom = spaceVertical / 2;
        //左边距
        outRect.left = spaceHorizontal / 2;
        //右边距
        outRect.right = spaceHorizontal / 2;
    }
}
