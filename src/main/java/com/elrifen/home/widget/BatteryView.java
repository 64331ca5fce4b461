/*
 * Draws a battery icon: a rounded outline, a small terminal cap on the right, and a fill whose
 * length follows power, which is clamped to 0 through 100. setPower and setColor store the new
 * value and repaint.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrifen.jni.styleable.ResourceIds;

public class BatteryView extends View {
    public final int outlineColor;
    public final int lowColor;
    public int fillColor;
    public int width;
    public int height;
    public int power;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.buttonAttrs);
        // Index 2 is the fill above 23 percent, index 3 the fill at 23 percent or below.
        fillColor = typedArray.getColor(2, Color.parseColor("#802189FF"));
        lowColor = typedArray.getColor(3, Color.parseColor("#80EF5350"));
        outlineColor = typedArray.getColor(0, Color.parseColor("#42000000"));
        power = typedArray.getInt(1, 0);
        power = power < 0 ? 0 : power > 100 ? 100 : power;

        typedArray.recycle();

        // The measured size is still zero at construction; onMeasure replaces it before any draw.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        int headWidth = 5;
        // Leaves 7 pixels for the gap and cap: with width 40 and height 20 the body spans x 0 to
        // 33, the cap x 37 to 40 over y 5 to 15, and power 50 fills x 0 to 16.5.
        int rectWidth = width - headWidth - 2;

        // 电池外框
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        canvas.drawRoundRect(new RectF(0, 0, rectWidth, height - 2), 5, 8, paint);

        // 电池头部
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(rectWidth + 3 + 1, height * 0.25f, width, height * 0.75f), paint);

        // 电池量
        paint.setColor(power > 23 ? fillColor : lowColor);
        canvas.drawRoundRect(new RectF(0, 0, rectWidth * power / 100.0f, height), 5, 8, paint);
    }

    public int getPower() {
        return power;
    }

    public void setColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setPower(int power) {
        this.power = power;
        // Values outside the range are clamped, so 150 stores 100 and -5 stores 0.
        this.power = power < 0 ? 0 : power > 100 ? 100 : power;
        invalidate();
    }
}
