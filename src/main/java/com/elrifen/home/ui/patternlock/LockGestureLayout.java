/*
 * Turns a finger drag across a square grid of LockGestureView cells into an ordered list of cell
 * ids. The grid is built once, on the first measure, and each cell's id is its index plus one.
 * onTouchEvent hit-tests each move against the cells, records newly reached ids in selectedIds and
 * extends path through the cell centers. On release it either marks a too-short pattern as an
 * error or hands the list to resultListener. dispatchDraw draws the path and a trailing line to
 * the finger over the cells, and a main-thread handler clears everything after a delay.
 */
package com.elrifen.home.ui.patternlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrifen.home.R;
import com.elrifen.jni.styleable.ResourceIds;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;

public class LockGestureLayout extends RelativeLayout {
    /**
     * End point of the trailing line: the finger while dragging, the last cell center after
     * release.
     */
    public final Point touchPoint;
    /**
     * Ids of the cells passed, in order, without duplicates; the listener receives this same list,
     * which reset later clears, so a listener that keeps it must copy it.
     */
    public final ArrayList<Integer> selectedIds;
    public final Paint paint;
    public final Path path;

    /**
     * lastX and lastY hold the center of the most recently selected cell; cellSize is fixed at the
     * first measure.
     */
    public int lastX, lastY, cellSize;

    public int circleColor = 0xCC555555;
    public int innerColor = 0x002979FF;
    public int outerColor = 0x28C0D7FF;
    public int errorInnerColor = 0x00FF5252;
    public int errorOuterColor = 0x28FFE3E3;
    public static final int zeroIndex = 0;
    /**
     * Cells per side, which attribute index 3 can override; the grid holds gridSize squared cells.
     */
    public int gridSize = 3;
    public LockGestureView[] gestureViews;

    public PatternResultListener resultListener;

    public LockGestureLayout(Context context,
                             AttributeSet attrs) {
        super(context, attrs, 0);

        touchPoint = new Point();
        selectedIds = new ArrayList<>();
        // Any message, in practice what 1000 from delayReset, clears the selection and redraws on
        // the main thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                reset();
                invalidate();
            }
        };

        final TypedArray attributes = context
                .obtainStyledAttributes(attrs,
                        ResourceIds.dialogAttrs, 0, 0);

        // Attribute index 0 sets the cell dot color, 4 and 5 the selected center and ring, 1 and 2
        // the error center and ring; each falls back to a resource color. The inner colors also
        // color the path.
        circleColor = attributes.getColor(0,
                getResources().getColor(R.color.afPatternLockCircle));
        innerColor = attributes.getColor(4,
                getResources().getColor(R.color.afPatternLockInner));
        outerColor = attributes.getColor(5,
                getResources().getColor(R.color.afPatternLockOuter));
        errorInnerColor = attributes.getColor(
                1,
                getResources().getColor(R.color.afPatternLockErrInner));
        errorOuterColor = attributes.getColor(
                2,
                getResources().getColor(R.color.afPatternLockErrOuter));

        gridSize = attributes.getInteger(
                3,
                gridSize);
        attributes.recycle();

        /**
         * Initialize the paint
         */

        paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        /**
         * Initialize the path
         */

        path = new Path();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                heightMeasureSpec);

        /**
         * Default size
         */
        int minimumWidth = 350;
        int minimumHeight = 350;

        /**
         * Initialize out parameters
         */

        int fixedWidth;
        int fixedHeight;

        /**
         * Lets check the width mode
         */

        final int widthMode = MeasureSpec
                .getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec
                .getSize(widthMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                fixedWidth = Math.min(widthSize,
                        minimumWidth);
                break;
            case MeasureSpec.EXACTLY:
                fixedWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                fixedWidth = minimumWidth;
                break;
        }

        /**
         * Lets check the height mode
         */

        final int heightMode = MeasureSpec
                .getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec
                .getSize(heightMeasureSpec);

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                fixedHeight = Math.min(heightSize,
                        minimumHeight);
                break;
            case MeasureSpec.EXACTLY:
                fixedHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                fixedHeight = minimumHeight;
                break;
        }

        /**
         * Lets make it square
         */

        final int actualSize = Math.min(fixedWidth,
                fixedHeight);
        // Cells are created only once, so cellSize and the cell layout follow the first measured
        // size; later measures do not resize them.
        if (null == gestureViews) {
            gestureViews = new LockGestureView[gridSize * gridSize];
            // Integer division: a 350px layout with gridSize 3 gives 116px cells, which fill
            // 348px.
            this.cellSize = actualSize / gridSize;

            paint.setStrokeWidth(AppUtils.dpToPx(1.0F));
            for (int i = 0; i < gestureViews.length; i++) {
                gestureViews[i] = new LockGestureView(getContext(),
                        circleColor, innerColor,
                        outerColor, errorInnerColor,
                        errorOuterColor);
                final View view = gestureViews[i];
                // view ids start at 1
                view.setId(i + 1);
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        cellSize, cellSize);
                // Each cell except the first of a row sits right of the previous one, and each
                // cell after the first row sits below the cell gridSize places earlier; for
                // gridSize 3, index 4 (id 5) goes right of id 4 and below id 2.
                if (i % gridSize != 0) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,
                            gestureViews[i - 1].getId());
                }

                if (i > gridSize - 1) {
                    layoutParams.addRule(
                            RelativeLayout.BELOW,
                            gestureViews[i - gridSize].getId());
                }

                layoutParams.setMargins(0, 0, 0, 0);
                gestureViews[i]
                        .setMode(LockGestureView.MODE.NORMAL);
                addView(gestureViews[i], layoutParams);
            }
        }

        // Set the actual size
        setMeasuredDimension(actualSize, actualSize);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final int eventX = (int) event.getX();
        final int eventY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending delayed reset, so that reset cannot wipe the
                // pattern now being drawn, and then clears the previous pattern.
                handler.removeMessages(1000);
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Goes straight for the line once the movement has occurred
                paint.setColor(innerColor);

                // Check if we have a new view
                LockGestureView currentView = null;

                for (LockGestureView gestureView : gestureViews) {
                    // A hit counts only inside the cell inset by 15% of cellSize on each side, so
                    // passing near a cell's edge does not select it; with 116px cells the inset is
                    // 17px, so a cell spanning 0 to 116 responds only from 17 to 99.
                    int offset = (int) (cellSize * 0.15);
                    final boolean inArea = eventX >= gestureView
                            .getLeft() + offset
                            && eventX <= gestureView
                            .getRight() - offset
                            && eventY >= gestureView
                            .getTop() + offset
                            && eventY <= gestureView
                            .getBottom() - offset;

                    if (inArea) {
                        currentView = gestureView;
                        break;
                    }
                }

                if (null != currentView) {

                    int nextId = currentView.getId();

                    // Coming back to a cell already selected is ignored, so each id appears at
                    // most once.
                    if (!selectedIds.contains(nextId)) {
                        selectedIds.add(nextId);
                        currentView
                                .setMode(LockGestureView.MODE.VERIFY);
                        // The center is the sum of half of each edge, which can fall one pixel
                        // short of the true midpoint: for edges 117 and 233 it gives 58 + 116 =
                        // 174, not 175.
                        lastX = ((currentView.getLeft() / 2)
                                + (currentView.getRight() / 2));
                        lastY = ((currentView.getTop() / 2)
                                + (currentView.getBottom() / 2));
                        // The first cell starts a new subpath; each later cell adds a straight
                        // segment from the previous center.
                        if (selectedIds.size() == 1) {
                            path.moveTo(lastX, lastY);
                        } else {
                            path.lineTo(lastX, lastY);
                        }
                    }
                }

                touchPoint.x = eventX;
                touchPoint.y = eventY;
                break;
            case MotionEvent.ACTION_UP:
                // Moving the end point to the last center collapses the trailing line on release.
                touchPoint.x = lastX;
                touchPoint.y = lastY;

                // Fewer than four cells is rejected here: the selected cells switch to error mode,
                // a reset is scheduled, and the listener is not called.
                if (selectedIds.size() < 4) {
                    showError();
                    delayReset();

                    return true;
                }

                // return the id list
                if (resultListener != null) {
                    resultListener
                            .onPatternComplete(selectedIds);
                }
                break;
        }

        invalidate();

        return true;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the lines lie over the cell dots.
        if (path != null) {
            canvas.drawPath(path, paint);
        }
        // Draw the line
        if (selectedIds.size() > 0 && lastX != 0 && lastY != 0) {
            canvas.drawLine(lastX, lastY, touchPoint.x, touchPoint.y,
                    paint);
        }
    }

    public final Handler handler;

    /**
     * Removing any pending message before posting keeps a single reset queued, which fires 500 ms
     * after the latest call.
     */
    public final void delayReset() {
        handler.removeMessages(1000);
        handler.sendEmptyMessageDelayed(1000, 500L);
    }

    /**
     * Leaves lastX, lastY and touchPoint unchanged; it needs the cells, which exist only after the
     * first measure.
     */
    public final void reset() {
        selectedIds.clear();
        path.reset();
        for (LockGestureView gestureView : gestureViews) {
            gestureView.setMode(LockGestureView.MODE.NORMAL);
        }
    }

    /**
     * Switches the line to the error color and puts only the selected cells into ERROR mode; the
     * selection itself stays until reset.
     */
    public final void showError() {
        paint.setColor(errorInnerColor);

        LockGestureView.MODE mode = LockGestureView.MODE.ERROR;

        for (LockGestureView gestureView : gestureViews) {
            if (selectedIds.contains(gestureView.getId())) {
                gestureView.setMode(mode);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setLockGestureResultListenner(
            PatternResultListener listener) {
        resultListener = listener;
    }

    public interface PatternResultListener {

        /**
         * The user has finished entering a
         * pattern.
         *
         * @param ids
         *         The ids the user entered.
         */
        void onPatternComplete(
                ArrayList<Integer> ids);
    }
}
