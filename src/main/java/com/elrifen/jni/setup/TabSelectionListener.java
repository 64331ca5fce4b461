/*
 * Keeps the main screen's toolbar title and options menu in step with the selected tab.
 */
package com.elrifen.jni.setup;

import com.elrifen.home.model.TabItem;
import com.elrifen.home.ui.homepage.MainActivity;
import com.elrifen.jni.helpers.ApiHolder;
import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public TabSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab tab) {
        // The title comes from ApiHolder.tabItems at the tab's position, so tab order must match
        // that list; invalidating the menu makes Android rebuild it for the new tab.
        activity.toolbarTitle.setText(((TabItem) ApiHolder.tabItems.get(tab.getPosition())).getTitle());
        activity.invalidateOptionsMenu();
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
