/*
 * Draws a circular avatar: either a bitmap cropped to a circle or one or two characters on a
 * colored disc, with an optional ring border. drawMode picks which one. setBitmap, and the image
 * setters through setDrawable, set mode 0; setText and setTextShort set mode 1; onDraw renders
 * whichever was set last. Images and two-character text both paint through drawBitmap, whose
 * shader maps a bitmap onto the circle with a scale and a translation. onSizeChanged must run
 * before drawing, because it fixes the radius, center and font metrics that onDraw and drawBitmap
 * read.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrifen.home.R;
import com.elrifen.jni.styleable.ResourceIds;
import androidx.appcompat.widget.AppCompatImageView;
import com.elrifen.jni.util.AppUtils;

public class AvatarImageView extends AppCompatImageView {
    /**
     * The disc color for text comes from these four, picked in setText by hashing the full name;
     * an empty name uses the first.
     */
    public final static int[] BACKGROUND_COLORS = {AppUtils.getColor(R.color.afBackgroundAvator1), AppUtils.getColor(R.color.afBackgroundAvator2), AppUtils.getColor(R.color.afBackgroundAvator3), AppUtils.getColor(R.color.afBackgroundAvator4)};

    public final static int COLOR_COUNT = BACKGROUND_COLORS.length;

    public final static Config BITMAP_CONFIG = Config.ARGB_8888;
    public final static Config LOW_BITMAP_CONFIG = Config.ARGB_4444;

    /**
     * 0 draws the bitmap and 1 draws the text; only setBitmap and setText assign it.
     */
    public int drawMode = 0;

    public int centerX;
    public int centerY;
    public int radius;
    public int backgroundColor = BACKGROUND_COLORS[0];
    public int textColor = -1;
    public int borderColor = -1;
    public int borderWidth = 4;

    public float textSizeRatio = 0.4f;
    public float bitmapScale = 0.8f;
    public boolean borderEnabled = false;

    public Paint textPaint;
    public Paint backgroundPaint;
    public Paint bitmapPaint;
    public Paint borderPaint;
    public FontMetrics fontMetrics;
    public String text = "";
    public Bitmap bitmap;
    public BitmapShader shader;
    public Matrix matrix;

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleableAttrs);
            if (typedArray != null) {
                int indexCount = typedArray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    int attr = typedArray.getIndex(i);
                    // Each styleable index sets one field and indexes not listed are ignored;
                    // absent attributes keep the field initializers, whose values the defaults
                    // passed here repeat.
                    if (attr == 6) {
                        textSizeRatio = typedArray.getFloat(attr, 0.4f);
                    } else if (attr == 5) {
                        bitmapScale = typedArray.getFloat(attr, 0.8f);
                    } else if (attr == 1) {
                        borderWidth = typedArray.getDimensionPixelSize(attr, 4);
                    } else if (attr == 0) {
                        borderColor = typedArray.getColor(attr, -1);
                    } else if (attr == 4) {
                        textColor = typedArray.getColor(attr, -1);
                    } else if (attr == 3) {
                        borderEnabled = typedArray.getBoolean(attr, false);
                    }
                }
                typedArray.recycle();
            }
        }

        matrix = new Matrix();

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Style.FILL);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public final void drawBitmap(Canvas canvas, Bitmap bitmap, boolean centerInside) {
        shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);

        matrix.reset();

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (centerInside) {
            int minEdge = Math.min(bitmapWidth, bitmapHeight);
            // Scales so the shorter edge equals the diameter, then shifts along the longer axis to
            // center it; a 200x100 bitmap with radius 50 gets scale 1.0 and an x shift of padding
            // minus 50, which puts its middle at centerX.
            float scale = radius * 2.0f / minEdge;
            matrix.setScale(scale, scale);

            if (bitmapWidth > bitmapHeight) {
                matrix.postTranslate(-(bitmapWidth * scale / 2 - radius - getPaddingLeft()), getPaddingTop());
            } else {
                matrix.postTranslate(getPaddingLeft(), -(bitmapHeight * scale / 2 - radius - getPaddingTop()));
            }
        } else {
            // Without scaling, the bitmap's center is moved onto the circle center and the circle
            // clips whatever lies outside the radius.
            matrix.postTranslate(-(bitmapWidth * 1 / 2 - radius - getPaddingLeft()), -(bitmapHeight * 1 / 2 - radius - getPaddingTop()));
        }

        shader.setLocalMatrix(matrix);

        bitmapPaint.setShader(shader);
        canvas.drawCircle(centerX, centerY, radius, bitmapPaint);
    }

    public final void setText(String title, String text) {
        int backgroundColor;
        if (TextUtils.isEmpty(text)) {
            backgroundColor = BACKGROUND_COLORS[0];
        } else {
            // Java's remainder keeps the hash's sign, so it runs from -3 to 3 and abs turns it
            // into an index from 0 to 3; a hash of -7 gives -3, then index 3.
            backgroundColor = BACKGROUND_COLORS[Math.abs(text.hashCode() % COLOR_COUNT)];
        }
        // Already in text mode with the same title and color, the call returns without
        // invalidating.
        if (drawMode == 1) {
            boolean equals = title == null ? this.text == null : this.text != null && title.equals(this.text);
            if (equals && backgroundColor == this.backgroundColor) {
                return;
            }
        }
        this.text = title;
        this.backgroundColor = backgroundColor;
        drawMode = 1;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // drawMode decides the branch, so a bitmap set earlier is ignored while text mode is
        // active, and text mode with a null title draws only the border.
        if (bitmap != null && drawMode == 0) {
            if (bitmap != null) drawBitmap(canvas, bitmap, true);
        } else if (text != null && drawMode == 1) {
            if (text.length() == 1) {
                if (backgroundColor != backgroundPaint.getColor()) backgroundPaint.setColor(backgroundColor);
                if (textColor != textPaint.getColor()) textPaint.setColor(textColor);
                canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
                // A baseline offset of half of the absolute value of top plus bottom centers the
                // glyph vertically; with top -40 and bottom 10 the baseline sits 15 pixels below
                // centerY.
                canvas.drawText(text, 0, text.length(), centerX, centerY + Math.abs(fontMetrics.top + fontMetrics.bottom) / 2.0f, textPaint);
            } else {
                // Two characters, or none, go through an offscreen disc of radius radius /
                // bitmapScale: radius 40 and scale 0.8 give a 100x100 bitmap with a 50-pixel disc.
                // It is then drawn unscaled and centered, so the visible circle shows only its
                // middle, while the text keeps the single-character size.
                int size = (int) (radius / bitmapScale);
                Bitmap bitmap = Bitmap.createBitmap(2 * size, 2 * size, LOW_BITMAP_CONFIG);
                Canvas dst = new Canvas(bitmap);

                Paint paint = new Paint();
                paint.setStyle(Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(backgroundColor);

                dst.drawCircle(size, size, size, paint);

                paint.setTextSize(textSizeRatio * 2 * radius);
                paint.setColor(textColor);
                paint.setTextAlign(Align.CENTER);

                FontMetrics fontMetrics = paint.getFontMetrics();
                dst.drawText(text, 0, text.length(), size, size + Math.abs(fontMetrics.top + fontMetrics.bottom) / 2.0f, paint);

                drawBitmap(canvas, bitmap, false);
            }
        }

        if (borderEnabled) {
            // Insetting by half the stroke width keeps the ring inside the radius, since a stroke
            // straddles its path; a width of 4 draws at radius minus 2.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2, borderPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        w = w - paddingLeft - getPaddingRight();
        h = h - paddingTop - getPaddingBottom();
        // The radius is half the shorter content edge, and the circle sits at the top-left of the
        // padded area; a 120x100 view with padding 10 gives radius 40 and center (50, 50).
        radius = w < h ? w / 2 : h / 2;
        centerX = paddingLeft + radius;
        centerY = paddingTop + radius;
        // Text size is twice the ratio times the radius, so ratio 0.4 and radius 40 give 32; the
        // metrics taken here serve the single-character path.
        textPaint.setTextSize(2.0f * textSizeRatio * radius);
        fontMetrics = textPaint.getFontMetrics();
    }

    public void setDrawable(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            // Bitmap drawables are used directly, color drawables are rendered into a 1x1 bitmap
            // and others at their intrinsic size. If creation fails, for instance on a
            // non-positive intrinsic size, the exception is swallowed, bitmap stays null and
            // setBitmap leaves the view unchanged.
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Config config = BITMAP_CONFIG;
                    Bitmap created;
                    if (drawable instanceof ColorDrawable) {
                        created = Bitmap.createBitmap(1, 1, config);
                    } else {
                        created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
                    }
                    Canvas canvas = new Canvas(created);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = created;
                } catch (Exception ignored) {
                }
            }
        }
        setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        // Invalidates only when leaving text mode or when given a different bitmap object; a null
        // bitmap never clears the current image.
        if (drawMode != 0 || bitmap != this.bitmap) {
            this.bitmap = bitmap;
            drawMode = 0;
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        // The drawable is not handed to the base class; it becomes the bitmap that onDraw paints.
        setDrawable(d);
    }

    @Override
    public void setImageResource(int resId) {
        setDrawable(getContext().getDrawable(resId));
    }

    public void setTextColor(int color) {
        // Also updates textPaint, because the offscreen two-character path reads textColor
        // directly.
        if (textColor != color) {
            textPaint.setColor(color);
            textColor = color;
            invalidate();
        }
    }

    public void setTextShort(String name) {
        if (TextUtils.isEmpty(name)) {
            setText("", "");
        } else {
            // The title is the first one or two characters, while the whole name picks the color;
            // a null or empty name gives an empty title on the first color, which onDraw draws as
            // a plain disc.
            String title = name.length() == 1 ? name.substring(0, 1) : name.substring(0, 2);
            setText(title, name);
        }
    }
}
