/*
 * Base for a constraint-layout row with an optional head image, title, description and tail image,
 * all styled from XML attributes. The constructor reads every attribute first, recycles the
 * TypedArray, then calls the subclass's initViews to create and assign the child views, and only
 * then applies colors, texts and drawables. Styling and setters skip any child view the subclass
 * left null, and the text setters swallow exceptions, so a failing call leaves the view unchanged.
 */
package com.elrifen.jni.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.jni.styleable.ResourceIds;

public abstract class HeadTailTextView extends ConstraintLayout {
    public final boolean showHead;
    public final boolean tailEnabled;

    public ConstraintLayout root;
    public View head;
    public TextView title;
    public TextView description;
    public View tail;

    public HeadTailTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Indices are positions in ResourceIds.textAttrs, and each default applies when the
        // attribute is absent from the XML or style.
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.textAttrs);
        showHead = attributes.getBoolean(1, false);
        tailEnabled = attributes.getBoolean(10, true);

        int backgroundColor = attributes.getColor(0,
                getResources().getColor(R.color.afBackgroundMain));
        Drawable headDrawable = attributes.getDrawable(6);

        String title = attributes.getString(8);
        int titleColor = attributes.getColor(9,
                getResources().getColor(R.color.afTextPrimary));

        String comment = attributes.getString(2);
        int commentColor = attributes.getColor(3,
                getResources().getColor(R.color.afTextPrimary));

        String description = attributes.getString(4);
        int descriptionColor = attributes.getColor(5,
                getResources().getColor(R.color.afTextPrimary));

        Drawable tailDrawable = attributes.getDrawable(7);

        // Every value is already copied into a local, so the array can be recycled before the
        // views exist.
        attributes.recycle();

        // Runs inside this constructor, before any subclass field initializers, so an
        // implementation must not rely on them; it must assign root, which is used without a null
        // check, and may leave head, title, description or tail null.
        initViews(context);

        root.setBackgroundColor(backgroundColor);
        if (head != null) {
            // The head is shown only when a drawable was given; otherwise GONE removes it from the
            // layout.
            if (headDrawable != null) {
                head.setBackground(headDrawable);
                head.setVisibility(View.VISIBLE);
            } else {
                head.setVisibility(View.GONE);
            }
        }
        if (this.title != null) {
            this.title.setText(title);
            this.title.setTextColor(titleColor);
        }
        if (this.description != null) {
            this.description.setText(description);
            this.description.setTextColor(descriptionColor);
        }
        if (tail != null) {
            // A missing tail drawable is null, which clears the tail background.
            tail.setBackground(tailDrawable);
        }
    }

    public abstract void initViews(Context context);

    public void setTitle(@StringRes int resId) {
        try {
            if (title == null) {
                return;
            }
            title.setText(resId);
        } catch (Exception ignored) {

        }
    }

    public void setTitle(String content) {
        try {
            if (title == null) {
                return;
            }
            title.setText(content);
        } catch (Exception ignored) {

        }
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitleColor(int color) {
        try {
            if (title == null) {
                return;
            }
            title.setTextColor(color);
        } catch (Exception ignored) {

        }
    }

    /**
     * The base comment methods do nothing and getComment returns null, so comment calls take
     * effect only in a subclass that overrides them.
     */
    public void setComment(@StringRes int resId) {
    }

    public void setComment(String content) {
    }

    public TextView getComment() {
        return null;
    }

    public void setCommentColor(int color) {
    }

    public void setDescription(@StringRes int resId) {
        try {
            if (description == null) {
                return;
            }
            description.setText(resId);
        } catch (Exception ignored) {

        }
    }

    public void setDescription(String content) {
        try {
            if (description == null) {
                return;
            }
            description.setText(content);
        } catch (Exception ignored) {

        }
    }

    public TextView getDescription() {
        return description;
    }

    public void setDescriptionColor(int color) {
        try {
            if (description == null) {
                return;
            }
            description.setTextColor(color);
        } catch (Exception ignored) {

        }
    }

    /**
     * The drawable lookup runs first, so an unknown id throws NotFoundException before the
     * visibility changes and the head stays as it was.
     */
    public void setHead(int resId) {
        try {
            if (head == null) {
                return;
            }
            head.setBackground(getResources().getDrawable(resId));
            head.setVisibility(View.VISIBLE);
        } catch (Resources.NotFoundException ignored) {

        }
    }

    public View getHead() {
        return head;
    }

    /**
     * Unlike setHead, this never changes the tail's visibility.
     */
    public void setTail(int resId) {
        try {
            if (tail == null) {
                return;
            }
            tail.setBackground(getResources().getDrawable(resId));
        } catch (Resources.NotFoundException ignored) {

        }
    }

    public View getTail() {
        return tail;
    }

}
