/*
 * Inflates the away-mode about layout into the container without attaching it, and adds no data
 * binding or listeners.
 */
package com.elrifen.home.ui.kdslock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskFragment;

public class KdsLockAwayModeAboutFragment extends BaseTaskFragment {
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_kds_lock_away_mode_about, container, false);
    }
}
