/*
 * Draws a pinned section header over the top of a RecyclerView. On every draw pass it asks the
 * callback which header position belongs to the first visible child. It then inflates and binds a
 * fresh header view, measures it to the list width and draws it at the top. When the child under
 * the header's bottom edge is itself a sticky header, the drawn header is shifted up, so the next
 * header appears to push it out.
 */
package com.elrifen.home.widget;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("WeakerAccess")
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private HeaderCallback headerAdapter;
    /**
     * Measured height of the most recent header; the search below also uses it to extend the
     * bottoms of sticky header children.
     */
    private int headerHeight;

    public interface HeaderCallback {
        int getHeaderLayoutId();
        void bindHeader(View view, int position);
        int findHeaderPosition(int position);
        boolean isStickyHeader(int position);
    }

    public StickHeaderItemDecoration(@NonNull HeaderCallback adapter) {
        headerAdapter = adapter;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                           @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        View topChildView = parent.getChildAt(0);
        if (topChildView == null) { return; }

        int topChildPosition = parent.getChildAdapterPosition(topChildView);
        if (topChildPosition == RecyclerView.NO_POSITION) { return; }
        int headerPosition = headerAdapter.findHeaderPosition(topChildPosition);
        if (headerPosition == RecyclerView.NO_POSITION) { return; }
        int layoutResId = headerAdapter.getHeaderLayoutId();
        View headerView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);

        headerAdapter.bindHeader(headerView, headerPosition);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec;
        // The height is unspecified, so the header takes its own content height rather than the
        // list's.
        heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), headerView.getLayoutParams().height);
        headerView.measure(childWidth, childHeight);
        // The header is laid out at the origin, and its height is stored for the offset
        // calculation that follows.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerHeight = headerView.getMeasuredHeight());

        int bottom = headerView.getBottom();
        View childUnderHeader = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int offset = 0;
            if (headerPosition != i &&
                    headerAdapter.isStickyHeader(parent.getChildAdapterPosition(child)))
            {
                // For example, with a header 100 tall and a sticky child 60 tall, the offset is
                // 40, so that child's bottom is treated as 40 pixels lower.
                offset = headerHeight - child.getHeight();
            }
            int top = child.getTop() > 0 ? child.getBottom() + offset : child.getBottom();
            // The chosen child straddles the header's bottom edge: with a header 100 tall, a child
            // spanning 80 to 180 is chosen.
            if (top > bottom && child.getTop() <= bottom) {
                childUnderHeader = child ;
                break ;
            }
        }

        if (childUnderHeader != null &&
                headerAdapter.isStickyHeader(parent.getChildAdapterPosition(childUnderHeader)))
        {
            // save and restore keep the translation from affecting anything drawn after the
            // header.
            canvas.save();
            // For the child spanning 80 to 180, the header is drawn at 80 - 100 = -20, so only its
            // lower 80 pixels show above the incoming header.
            canvas.translate(0, childUnderHeader.getTop() - headerView.getHeight());
        } else {
            canvas.save();
            canvas.translate(0, 0);
        }
        headerView.draw(canvas);
        canvas.restore();
    }
}
