/*
 * Family tab page that shows a pull-to-refresh list of the facade's family members and reloads it
 * from the server. A reload starts from a swipe, from the tab's first display while the list is
 * empty, or from a RefreshDevicesEvent, and FamilyLoadCallback ends it by stopping the spinner.
 * The fragment registers with EventBus when its view is built and unregisters when the view is
 * destroyed, so those two calls stay paired.
 */
package com.elrifen.jni.family;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.jni.async.PageLifecycle;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.event.RefreshDevicesEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;

public class FamilyTabFragment extends SafeFragment implements PageLifecycle, FamilyMemberAdapter.OnMemberClickListener {
    public static final int TAB_INDEX = 0;

    public SwipeRefreshLayout refreshLayout;
    public FamilyMemberAdapter adapter;
    public Handler handler;
    /**
     * The spinner is turned on before the request because a reload started in code, unlike a
     * swipe, does not show it by itself.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            FamilyTabFragment.this.refreshLayout.setRefreshing(true);
            DeviceManagerFacade.getInstance().requestFamilyMembers(new FamilyLoadCallback(FamilyTabFragment.this));
        }
    };

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_family, container, false);
        this.refreshLayout = view.findViewById(R.id.view_family_refresh);
        this.refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
        this.refreshLayout.setSize(0);
        this.refreshLayout.setOnRefreshListener(new FamilyTabRefreshListener(this));

        RecyclerView memberRecyclerView = view.findViewById(R.id.view_family_member_list);

        memberRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        memberRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter keeps whatever list getFamilyMembers returns at this moment.
        this.adapter = new FamilyMemberAdapter(getActivity(), DeviceManagerFacade.getInstance().getFamilyMembers(), this);
        memberRecyclerView.setAdapter(this.adapter);

        // The handler is created while the view is built, so refreshes posted from EventBus
        // callbacks run on the main thread.
        this.handler = new Handler();
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public final void onResumeSafe() {
        // Each resume redraws the list from current data without contacting the server.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroyViewSafe() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final int getIcon() {
        return R.drawable.tab_family_img_selector;
    }

    @Override
    public final int getTitle() {
        return R.string.family_title;
    }

    @Override
    public final int getText() {
        return R.string.family_tab_text;
    }

    @Override
    public final void onFirstVisible() {
        // Only an empty list triggers the automatic load, 500 ms after first display; a list that
        // already has members is shown as it is.
        if (DeviceManagerFacade.getInstance().getFamilyMembers().size() == 0)
            this.handler.postDelayed(this.refreshRunnable, 500);
    }

    @Subscribe
    public void onEvRefreshFamilies(RefreshDevicesEvent ev) {
        // EventBus may deliver this event on the posting thread, so the reload is posted through
        // the handler to run on its thread.
        this.handler.post(this.refreshRunnable);
    }
}
