// Stand-in for LayoutManagerGroup's SkidRightLayoutManager: only the members this app calls. A
// plain horizontal row of cards: each card is as tall as the RecyclerView's content area and
// 1/itemHeightWidthRatio as wide; the card at the centre shows at full size and its neighbours
// shrink towards 1/scale.
package com.dingmouren.layoutmanagergroup.skidright;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SkidRightLayoutManager extends RecyclerView.LayoutManager {

    private final float itemHeightWidthRatio;
    private final float scale;
    /** Pixels scrolled from the left edge of the first card. */
    private int scrollOffset;

    public SkidRightLayoutManager(float itemHeightWidthRatio, float scale) {
        this.itemHeightWidthRatio = itemHeightWidthRatio;
        this.scale = scale;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollOffset + dx, maxScrollOffset()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler);
        return consumed;
    }

    private int spaceWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int cardHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int cardWidth() {
        return Math.min(Math.round(cardHeight() / itemHeightWidthRatio), spaceWidth());
    }

    private int maxScrollOffset() {
        return Math.max(0, getItemCount() * cardWidth() - spaceWidth());
    }

    /**
     * Lays out the cards that reach into the visible area and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int width = cardWidth();
        int height = cardHeight();
        if (width > 0 && height > 0) {
            float center = getPaddingLeft() + spaceWidth() / 2f;
            for (int i = scrollOffset / width; i < getItemCount() && i * width - scrollOffset < spaceWidth(); i++) {
                View card = recycler.getViewForPosition(i);
                addView(card);
                card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                int left = getPaddingLeft() + i * width - scrollOffset;
                layoutDecorated(card, left, getPaddingTop(), left + width, getPaddingTop() + height);
                float distance = Math.min(1f, Math.abs(left + width / 2f - center) / width);
                float cardScale = 1f - (1f - 1f / scale) * distance;
                card.setScaleX(cardScale);
                card.setScaleY(cardScale);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
