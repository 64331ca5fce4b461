package com.elrifen.jni.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.elrifen.jni.adapter.WheelAdapter;
import com.elrifen.jni.wheellistener.OnItemSelectedListener;

/**
 * A vertical wheel of text items. Dragging or flinging scrolls it, and it always comes to rest with
 * one item between the two divider lines; that item is reported to the item-selected listener.
 */
public class WheelView extends View {

    public enum DividerType {
        /** Divider lines across the whole width. */
        FILL,
        /** Divider lines only as wide as the center text. */
        WRAP
    }

    public WheelAdapter adapter;
    public OnItemSelectedListener onItemSelectedListener;

    public final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final float density;
    public int itemsVisible = 11;
    public float lineSpacingMultiplier = 1.6f;
    public boolean cyclic;
    public boolean alphaGradient;
    public boolean centerLabel;
    public boolean isOptions;
    public String label;
    public int textXOffset;
    public DividerType dividerType = DividerType.FILL;

    /**
     * Scroll position in items: a whole value n means item n sits in the center.
     */
    public float position;
    public int lastReported = -1;

    public final OverScroller scroller;
    public final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paintOuterText.setTextAlign(Paint.Align.LEFT);
        paintCenterText.setTextAlign(Paint.Align.LEFT);
        setTextSize(18);
        setTypeface(Typeface.MONOSPACE);
        setTextColorOut(0xFFA8A8A8);
        setTextColorCenter(0xFF2A2A2A);
        setDividerColor(0xFFD5D5D5);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                position = clamp(position + distanceY / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float h = itemHeight();
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((getItemsCount() - 1) * h);
                scroller.fling(0, (int) (position * h), 0, (int) -velocityY, 0, 0, min, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public final void setTextSize(float size) {
        paintOuterText.setTextSize(size * density);
        paintCenterText.setTextSize(size * density);
        requestLayout();
    }

    /**
     * An even count is raised to the next odd one, so one item sits in the center.
     */
    public final void setItemsVisibleCount(int visibleCount) {
        if (visibleCount % 2 == 0) visibleCount += 1;
        itemsVisible = visibleCount + 2;
        requestLayout();
    }

    public final void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    public final void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public final void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        position = clamp(position);
        invalidate();
    }

    public final void setTypeface(Typeface typeface) {
        paintOuterText.setTypeface(typeface);
        paintCenterText.setTypeface(typeface);
        requestLayout();
    }

    public final void setDividerColor(int color) {
        paintIndicator.setColor(color);
        invalidate();
    }

    public final void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public final void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
    }

    public final void setTextColorOut(int color) {
        paintOuterText.setColor(color);
        invalidate();
    }

    public final void setTextColorCenter(int color) {
        paintCenterText.setColor(color);
        invalidate();
    }

    /**
     * True draws the label once at the right of the center item; false appends it to every item.
     */
    public final void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    /**
     * Options wheels with a center label move their text left to leave room for the label.
     */
    public final void setIsOptions(boolean options) {
        isOptions = options;
        invalidate();
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        position = clamp(position);
        requestLayout();
        invalidate();
    }

    public final void setCurrentItem(int currentItem) {
        scroller.forceFinished(true);
        position = clamp(currentItem);
        lastReported = getCurrentItem();
        invalidate();
    }

    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) return 0;
        int index = Math.round(position);
        return cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public final int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public final float itemHeight() {
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    public final float clamp(float value) {
        if (cyclic) return value;
        return Math.max(0, Math.min(value, Math.max(0, getItemsCount() - 1)));
    }

    /**
     * Whole numbers below 10 get a leading zero, as in a clock.
     */
    public final String getContentText(Object item) {
        if (item instanceof Integer) {
            int number = (Integer) item;
            return number >= 0 && number < 10 ? "0" + number : String.valueOf(number);
        }
        return String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is that of the items laid around half a cylinder, as seen from the front.
        int height = (int) (2 * itemHeight() * (itemsVisible - 1) / Math.PI);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = clamp(scroller.getCurrY() / itemHeight());
            if (scroller.isFinished()) settle();
            postInvalidateOnAnimation();
        }
    }

    /**
     * Glides to the nearest item, then reports it if it differs from the last one reported.
     */
    public final void settle() {
        float h = itemHeight();
        float target = Math.round(position);
        if (Math.abs(target - position) * h >= 1) {
            scroller.startScroll(0, (int) (position * h), 0, Math.round((target - position) * h), 200);
            postInvalidateOnAnimation();
            return;
        }
        position = target;
        invalidate();
        int index = getCurrentItem();
        if (index != lastReported && onItemSelectedListener != null && getItemsCount() > 0) {
            lastReported = index;
            post(new ItemSelectRunnable(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) return;
        float h = itemHeight();
        int width = getWidth();
        float centerY = getHeight() / 2f;
        boolean hasLabel = !TextUtils.isEmpty(label);

        float left = 0;
        float right = width;
        if (dividerType == DividerType.WRAP) {
            float textWidth = paintCenterText.measureText(getContentText(adapter.getItem(getCurrentItem())));
            left = (width - textWidth) / 2 - 12 * density;
            right = (width + textWidth) / 2 + 12 * density;
        }
        canvas.drawLine(left, centerY - h / 2, right, centerY - h / 2, paintIndicator);
        canvas.drawLine(left, centerY + h / 2, right, centerY + h / 2, paintIndicator);

        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        if (hasLabel && centerLabel) {
            canvas.drawText(label, width - paintCenterText.measureText(label) - 6 * density,
                    centerY + baselineShift, paintCenterText);
        }

        int half = (int) (centerY / h) + 1;
        int first = (int) Math.floor(position) - half;
        for (int k = first; k <= first + 2 * half + 1; k++) {
            if (!cyclic && (k < 0 || k >= count)) continue;
            String text = getContentText(adapter.getItem((k % count + count) % count));
            if (hasLabel && !centerLabel) text += label;
            float distance = Math.abs(k - position);
            Paint paint = distance < 0.5f ? paintCenterText : paintOuterText;
            int alpha = alphaGradient ? (int) (255 * Math.max(0, 1 - distance / half)) : 255;
            paint.setAlpha(alpha);
            float textWidth = paint.measureText(text);
            float start = (isOptions && centerLabel && hasLabel ? 0.25f : 0.5f) * (width - textWidth) + textXOffset;
            canvas.drawText(text, start, centerY + (k - position) * h + baselineShift, paint);
            paint.setAlpha(255);
        }
    }
}
