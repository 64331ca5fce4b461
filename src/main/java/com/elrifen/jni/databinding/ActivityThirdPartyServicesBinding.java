package com.elrifen.jni.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.widget.TallLabelView;

/**
 * Views of activity_third_party_services.
 */
public final class ActivityThirdPartyServicesBinding {
    public final View root;
    public final ToolbarMainBinding toolbarMain;
    public final TallLabelView viewServiceAlexa;

    private ActivityThirdPartyServicesBinding(View root) {
        this.root = root;
        toolbarMain = new ToolbarMainBinding(root);
        viewServiceAlexa = root.findViewById(R.id.view_service_alexa);
    }

    public static ActivityThirdPartyServicesBinding inflate(LayoutInflater inflater) {
        return new ActivityThirdPartyServicesBinding(
                inflater.inflate(R.layout.activity_third_party_services, null, false));
    }

    public View getRoot() {
        return root;
    }
}
