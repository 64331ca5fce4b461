/*
 * Inflates a tall label layout that adds a new-item dot, binding the same head, title, description
 * and tail views as TallLabelView plus that dot, which getDot returns. The head and tail divider
 * lines follow the inherited showHead and tailEnabled flags, which must already hold their values
 * when initViews runs.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.elrifen.home.R;

public class NotifyTallLabelView extends TallLabelView {
    public NotifyTallLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView dot;

    @Override
    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.view_notify_tall_label, this);

        findViewById(R.id.view_head_line).setVisibility(showHead ? VISIBLE : GONE);
        findViewById(R.id.view_tail_line).setVisibility(tailEnabled ? VISIBLE : GONE);

        root = findViewById(R.id.lyt_label);
        head = findViewById(R.id.img_label_head);
        title = findViewById(R.id.txt_label_title);
        description = findViewById(R.id.txt_label_description);
        dot = findViewById(R.id.img_label_new_flag);
        tail = findViewById(R.id.img_label_tail);
    }


    public ImageView getDot() {
        return dot;
    }
}
