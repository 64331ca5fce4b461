/*
 * On each frame, draws a pinned copy of the section header that belongs to the topmost visible row
 * over a RecyclerView. The Adapter interface supplies the header position, its layout, a header
 * test and binding. Each pass inflates and binds a fresh header, measures it to the list width,
 * then scans the visible children for the one crossing the header's bottom edge. If that child is
 * itself a header, the pinned copy is shifted up so the next section pushes it off the screen.
 */
package com.elrifen.jni.dialog;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public final Adapter adapter;
    /**
     * Holds the height measured on the most recent draw pass.
     */
    public int headerHeight;

    public StickyHeaderDecoration(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Child 0 is taken as the topmost visible row; with no children, nothing is drawn.
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // NO_POSITION from the adapter means no header applies to this row, so no pinned header is
        // drawn.
        int headerPosition = adapter.getHeaderPosition(topChildPosition);
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }

        int headerLayoutRes = adapter.getHeaderLayoutRes();
        // A new view is inflated and bound on every onDrawOver call; nothing is cached between
        // frames.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
        adapter.bindHeader(headerPosition, headerView);

        // Width is fixed to the list width and height is left unspecified, so the header takes its
        // own height. getChildMeasureSpec then subtracts the list padding.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), headerView.getLayoutParams().height);
        headerView.measure(childWidthSpec, childHeightSpec);

        headerHeight = headerView.getMeasuredHeight();
        // Laid out at the origin, so getBottom below equals headerHeight.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerHeight);

        // Find the child that touches the bottom edge of the sticky header
        int contactPoint = headerView.getBottom();
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            int bottomMargin = 0;
            if (headerPosition != i) {
                int position = parent.getChildAdapterPosition(child);
                boolean isHeader = adapter.isHeaderPosition(position);
                if (isHeader) {
                    // Stretches a shorter header row to the pinned header's height for the contact
                    // test. Example: a pinned header 48 px tall and a header row 40 px tall give a
                    // margin of 8.
                    bottomMargin = headerHeight - child.getHeight();
                }
            }

            int childBottom = child.getTop() > 0 ? child.getBottom() + bottomMargin : child.getBottom();
            // Picks the first child whose vertical span crosses the pinned header's bottom edge.
            if (childBottom > contactPoint && child.getTop() <= contactPoint) {
                childInContact = child;
                break;
            }
        }

        // With no touching child, or a touching child that is not a header, the pinned header
        // stays at the top.
        if (childInContact == null || !adapter.isHeaderPosition(parent.getChildAdapterPosition(childInContact))) {
            canvas.save();
            canvas.translate(0, 0);
            headerView.draw(canvas);
            canvas.restore();
            return;
        }

        // The next header pushes the current one up
        canvas.save();
        // Example: header height 48 and next header top at 30 give a shift of -18, so the pinned
        // header's bottom meets the next header's top.
        canvas.translate(0, childInContact.getTop() - headerView.getHeight());
        headerView.draw(canvas);
        canvas.restore();
    }

    public interface Adapter {
        int getHeaderPosition(int childPosition);

        int getHeaderLayoutRes();

        boolean isHeaderPosition(int adapterPosition);

        void bindHeader(int index, View headerView);
    }
}
