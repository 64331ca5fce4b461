/*
 * Inflates a compact label layout and binds only the root and title, so head, description and tail
 * are not assigned here. Divider visibility follows the inherited showHead and tailEnabled flags
 * at inflation time.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.elrifen.home.R;
import com.elrifen.jni.dialog.HeadTailTextView;

public class ShortLabelView extends HeadTailTextView {
    public ShortLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.view_short_label, this);

        findViewById(R.id.view_head_line).setVisibility(showHead ? VISIBLE : GONE);
        findViewById(R.id.view_tail_line).setVisibility(tailEnabled ? VISIBLE : GONE);

        root = findViewById(R.id.lyt_label);
        title = findViewById(R.id.txt_label_title);
    }
}
