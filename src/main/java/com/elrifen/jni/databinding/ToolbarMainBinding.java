package com.elrifen.jni.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;

/**
 * Views of the toolbar_main block that screens put at the top of their layout.
 */
public final class ToolbarMainBinding {
    public final Toolbar root;
    public final Toolbar toolbar;
    public final TextView title;

    public ToolbarMainBinding(View parent) {
        root = parent.findViewById(R.id.toolbar_main);
        toolbar = root;
        title = parent.findViewById(R.id.toolbar_title);
    }

    public Toolbar getRoot() {
        return root;
    }
}
