/*
 * Draws one cell of the pattern grid as a dot centered in a square view, in one of three looks
 * chosen by mode. NORMAL draws only a small center dot in normalColor. VERIFY and ERROR first fill
 * a larger disc in their ring color and then draw the center dot over it in their own color.
 * setMode stores the look and asks for a redraw.
 */
package com.elrifen.home.ui.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class LockGestureView extends View {
    /**
     * Radii as fractions of the side: with size 116 the center dot has radius 11.6 and the ring
     * 34.8, both centered at 58, 58.
     */
    public final float innerRatio = 0.1f;
    public final float ringRatio = 0.3f;
    public final int normalColor;
    public final int verifyColor;
    public final int verifyInnerColor;
    public final int errorColor;
    public final int errorInnerColor;
    public enum MODE {NORMAL, VERIFY, ERROR}
    public MODE mode = MODE.NORMAL;
    /**
     * Side length set in onMeasure; it is zero before the first measure, so nothing visible is
     * drawn until then.
     */
    public int size;

    public Paint centerPaint, ringPaint;

    /**
     * LockGestureLayout passes its dot color as defaultColor, its inner and outer colors as
     * verifyColor and verifyInnerColor, and its error inner and outer colors as errorColor and
     * errorInnerColor, so the ring takes the outer colors.
     */
    public LockGestureView(Context context, int defaultColor, int verifyColor, int verifyInnerColor,
                           int errorColor, int errorInnerColor) {
        super(context);
        this.normalColor = defaultColor;
        this.verifyColor = verifyColor;
        this.verifyInnerColor = verifyInnerColor;
        this.errorColor = errorColor;
        this.errorInnerColor = errorInnerColor;
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        centerPaint.setColor(normalColor);
        centerPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        ringPaint.setColor(verifyInnerColor);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setStrokeWidth(1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (mode) {
            case NORMAL:
                centerPaint.setColor(normalColor);
                canvas.drawCircle(size / 2, size / 2, size * innerRatio, centerPaint);
                break;
            case VERIFY:
                ringPaint.setColor(verifyInnerColor);
                canvas.drawCircle(size / 2, size / 2, size * ringRatio, ringPaint);
                centerPaint.setColor(verifyColor);
                canvas.drawCircle(size / 2, size / 2, size * innerRatio, centerPaint);
                break;
            case ERROR:
                ringPaint.setColor(errorInnerColor);
                canvas.drawCircle(size / 2, size / 2, size * ringRatio, ringPaint);
                centerPaint.setColor(errorColor);
                canvas.drawCircle(size / 2, size / 2, size * innerRatio, centerPaint);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the smaller offered size whatever the spec modes are, so the cell is always
        // square.
        size = width > height ? height : width;
        setMeasuredDimension(size, size);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
        invalidate();
    }
}
