/*
 * Provides the default initViews for the tall label: it inflates the tall layout, shows or hides
 * the head and tail divider lines from the inherited flags, and binds root, head, title,
 * description and tail. Unlike the subclasses' final overrides, this one stays open for them to
 * replace.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.elrifen.home.R;
import com.elrifen.jni.dialog.HeadTailTextView;

public class TallLabelView extends HeadTailTextView {
    public TallLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.view_tall_label, this);

        findViewById(R.id.view_head_line).setVisibility(showHead ? VISIBLE : GONE);
        findViewById(R.id.view_tail_line).setVisibility(tailEnabled ? VISIBLE : GONE);

        root = findViewById(R.id.lyt_label);
        head = findViewById(R.id.img_label_head);
        title = findViewById(R.id.txt_label_title);
        description = findViewById(R.id.txt_label_description);
        tail = findViewById(R.id.img_label_tail);
    }
}
