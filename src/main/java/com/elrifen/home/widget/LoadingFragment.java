/*
 * Fragment whose whole content is the loading layout. It is inflated without attaching, so the
 * fragment machinery adds it to the parent.
 */
package com.elrifen.home.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseFragment;

/**
 * 加载提示界面
 */
public class LoadingFragment extends BaseFragment {
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_loading, parent, false);
    }
}
