package com.elrifen.home.model;

import androidx.fragment.app.Fragment;

import com.elrifen.jni.async.PageLifecycle;

/**
 * One tab of the home screen; icon, text and title come from the page, which implements
 * PageLifecycle.
 */
public class TabItem {
    private final Fragment fragment;

    public TabItem(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getIcon() {
        return ((PageLifecycle) fragment).getIcon();
    }

    public int getText() {
        return ((PageLifecycle) fragment).getText();
    }

    public int getTitle() {
        return ((PageLifecycle) fragment).getTitle();
    }
}
