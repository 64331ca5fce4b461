/*
 * Builds a tall label whose tail is a switch instead of an image: initViews inflates the switch
 * layout, binds root, head, title and the switch, and shows or hides the divider lines from the
 * inherited flags.
 */
package com.elrifen.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.elrifen.home.R;

public class SwitchTallLabelView extends TallLabelView {
    public SwitchTallLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompat tailSwitch;

    @Override
    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflater.inflate(R.layout.view_switch_tall_label, this);

        findViewById(R.id.view_head_line).setVisibility(showHead ? VISIBLE : GONE);
        findViewById(R.id.view_tail_line).setVisibility(tailEnabled ? VISIBLE : GONE);

        root = findViewById(R.id.lyt_label);
        head = findViewById(R.id.img_label_head);
        title = findViewById(R.id.txt_label_title);
        tailSwitch = findViewById(R.id.switch_label_tail);
    }

    /**
     * These helpers forward to tailSwitch, so they work only after initViews has bound it; called
     * before that, they throw.
     */
    public void setChecked(boolean checked) {
        tailSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        tailSwitch.setOnCheckedChangeListener(listener);
    }

    public void setCheckEnabled(boolean enabled) {
        tailSwitch.setEnabled(enabled);
    }
}
