/*
 * Draws a small thumbnail of a three-by-three pattern as nine filled dots. Each dot takes the on
 * color when its slot in selected is true and the off color otherwise. Both colors come from
 * styled attributes at construction. onMeasure squares the view and derives cellSize, which onDraw
 * uses for both the dot spacing and the dot radius. Callers set entries of selected directly and
 * then call invalidate to redraw.
 */
package com.elrifen.home.ui.patternlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.styleable.ResourceIds;
import com.elrifen.jni.util.AppUtils;

import java.util.Arrays;

public class GestureIndicatorView extends View {
    public final Paint paint;
    /**
     * One flag per dot, indexed from 0; onDraw reads only indices 0 to 8, so the tenth slot never
     * shows.
     */
    public final boolean[] selected;
    public final int offColor;
    public final int onColor;

    /**
     * Unit length for drawing: the view is twelve units wide, each dot has a radius of one unit,
     * and dot centers sit four units apart.
     */
    public float cellSize;

    public GestureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                ResourceIds.colorAttrs, 0, 0);

        /**
         * Initialize the colors
         */
        offColor = attributes.getColor(
                0,
                getResources()
                        .getColor(R.color.afBackgroundGrey));
        onColor = attributes.getColor(
                1,
                getResources()
                        .getColor(R.color.afColorPrimary));

        // The TypedArray goes back to the pool only after both colors are read; it must not be
        // touched after this.
        attributes.recycle();

        /**
         * Initialize the array
         */

        selected = new boolean[10];
        Arrays.fill(selected, false);

        // Initialize the paint
        paint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DITHER_FLAG);
        paint.setColor(offColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /**
         * We want a default size, and we want to make it a square
         */
        int minimumWidth = AppUtils.dpToPx(64.0F);
        int minimumHeight = AppUtils.dpToPx(64.0F);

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
                // Under an upper bound the view never grows past 64dp, even when more room is
                // offered.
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

        int actualSize = Math.min(fixedWidth,
                fixedHeight);

        setMeasuredDimension(actualSize, actualSize);

        // Integer division: a 100px view gives cellSize 8, not 8.33, so the grid can stop a few
        // pixels short of the right and bottom edges.
        cellSize = actualSize / 12;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first center is two units in from the edge; with size 120, cellSize is 10, centers
        // fall at 20, 60 and 100, and each dot has radius 10, leaving one unit of margin on every
        // side.
        float sx = cellSize * 2.0f, sy = cellSize * 2.0f;

        /**
         * Now draw the damn circles
         */

        for (int id = 0; id < 9; id++) {
            // Row-major order: id 5 maps to column 2, row 1.
            int x = id % 3, y = id / 3;

            paint.setColor(selected[id] ? onColor
                    : offColor);

            canvas.drawCircle(sx + 4.0f * x
                    * cellSize, sy + 4.0f * y
                            * cellSize, cellSize, paint);
        }
    }

}
