/*
 * A TallLabelView variant that inflates its own layout, which adds a new-flag dot image. init
 * binds the inherited label fields to that layout's views and also keeps the dot, which getDot
 * hands to callers to show or hide.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;

public class NotificationTallLabelView extends TallLabelView {
    private ImageView dotView;

    public NotificationTallLabelView(Context context) {
        super(context);
    }

    public NotificationTallLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init(Context context) {
        // Inflating with this view as root attaches the layout's views directly to it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_notification_tall_label, this);

        // Head and tail line visibility follows the inherited flags, so those flags must hold
        // their values by the time init runs.
        findViewById(R.id.view_head_line).setVisibility(showHeadLine ? VISIBLE : GONE);
        findViewById(R.id.view_tail_line).setVisibility(showTailLine ? VISIBLE : GONE);
        labelLayout = (ConstraintLayout) findViewById(R.id.lyt_label);
        headView = findViewById(R.id.img_label_head);
        titleView = (TextView) findViewById(R.id.txt_label_title);
        descriptionView = (TextView) findViewById(R.id.txt_label_description);
        dotView = (ImageView) findViewById(R.id.img_label_new_flag);
        tailView = findViewById(R.id.img_label_tail);
    }

    public ImageView getDot() {
        return dotView;
    }
}
