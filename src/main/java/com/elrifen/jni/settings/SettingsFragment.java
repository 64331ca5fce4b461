package com.elrifen.jni.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elrifen.home.R;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.binding2.ActionClickListener;

/**
 * The settings page; its third-party services entry opens ThirdPartyServiceView through
 * ActionClickListener action 3.
 */
public class SettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_settings, container, false);
        TallLabelView thirdPartyView = layout.findViewById(R.id.view_settings_third_party);
        thirdPartyView.setTitle(R.string.me_third_party_services);
        // 3 = ActionClickListener.ACTION_OPEN_THIRD_PARTY_SERVICE
        thirdPartyView.setOnClickListener(new ActionClickListener(this, 3));
        return layout;
    }
}
