package com.elrifen.jni.settings;

import androidx.fragment.app.Fragment;

/**
 * The settings page; its third-party services entry opens ThirdPartyServiceView through
 * ActionClickListener action 3.
 */
public class SettingsFragment extends Fragment {
}
