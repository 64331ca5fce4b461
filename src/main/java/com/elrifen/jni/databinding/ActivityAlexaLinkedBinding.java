package com.elrifen.jni.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elrifen.home.R;

/**
 * Views of activity_alexa_linked.
 */
public final class ActivityAlexaLinkedBinding {
    public final View root;
    public final ToolbarMainBinding toolbarMain;
    public final Button btnAlexaUnlink;

    private ActivityAlexaLinkedBinding(View root) {
        this.root = root;
        toolbarMain = new ToolbarMainBinding(root);
        btnAlexaUnlink = root.findViewById(R.id.btn_alexa_unlink);
    }

    public static ActivityAlexaLinkedBinding inflate(LayoutInflater inflater) {
        return new ActivityAlexaLinkedBinding(
                inflater.inflate(R.layout.activity_alexa_linked, null, false));
    }

    public View getRoot() {
        return root;
    }
}
