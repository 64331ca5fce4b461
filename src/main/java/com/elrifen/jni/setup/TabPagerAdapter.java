/*
 * Supplies the tab fragments and tab header views for a view pager from a snapshot of
 * ApiHolder.tabItems taken when the adapter is built.
 */
package com.elrifen.jni.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elrifen.home.R;
import com.elrifen.home.model.TabItem;
import com.elrifen.jni.helpers.ApiHolder;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    public final ArrayList<TabItem> tabItems;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        // Copies the list, so later changes to ApiHolder.tabItems do not change the page count;
        // TabSelectionListener reads ApiHolder.tabItems directly, so the two match by position
        // only while that list is unchanged.
        this.tabItems = new ArrayList<>(ApiHolder.tabItems);
    }

    @Override
    public final int getCount() {
        return this.tabItems.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return this.tabItems.get(position).getFragment();
    }

    public final View createTabView(int position) {
        // position must be below getCount, or the list lookups below throw.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_tab, null);
        ImageView imgTabIcon = view.findViewById(R.id.img_tab_item);
        imgTabIcon.setImageResource(this.tabItems.get(position).getIcon());
        TextView txtTabTitle = view.findViewById(R.id.txt_tab_item);
        txtTabTitle.setText(this.tabItems.get(position).getText());
        return view;
    }
}
