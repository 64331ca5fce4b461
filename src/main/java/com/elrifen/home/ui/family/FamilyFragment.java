/*
 * A tab page that lists family members through FamilyAdapter, using the member list held by
 * LockRepository. Refreshes start in three ways: a swipe, onLazyLoad when the list is empty (after
 * 500 ms), or a KeysChangedEvent from EventBus. Each calls refreshMembers and, back on the UI
 * thread, redraws the adapter and stops the spinner. createContentView must run before onLazyLoad,
 * onResuming or any event, because it creates the handler, adapter and refresh layout those
 * methods use. initView registers with EventBus and onDestroying unregisters, so the two need to
 * be called in pairs. Member clicks are ignored while a refresh is showing.
 */
package com.elrifen.home.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.event.KeysChangedEvent;
import com.elrifen.home.base.BaseFragment;
import com.elrifen.home.base.ResultCallback2;
import com.elrifen.home.base.TabPage;
import com.elrifen.home.business.family.LockRepository;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FamilyFragment extends BaseFragment implements TabPage, FamilyAdapter.Listener {

    /**
     * Its refreshing flag also acts as a busy state; onMemberClick checks it before opening a
     * profile.
     */
    SwipeRefreshLayout refreshLayout;

    FamilyAdapter adapter;

    private Handler handler;
    /**
     * A refresh started from code. setRefreshing(true) only shows the spinner and does not fire
     * the OnRefreshListener, so this runnable makes the repository call itself.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Manually start a refreshing
            refreshLayout.setRefreshing(true);

            LockRepository.getInstance().refreshMembers(new ResultCallback2() {
                @Override
                public void onFail(Object data) {
                    // Repository callbacks may arrive off the main thread, so the UI is updated
                    // through runOnUiThread. getActivity() is null if the fragment is detached by
                    // then, and the update is skipped.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onSucc(Object data) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Only a redraw is requested. The adapter reads the list object it got
                            // from getMembers() at creation, so it shows whatever that list now
                            // holds.
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }
    };

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View ret = inflater.inflate(R.layout.fragment_family, parent, false);

        refreshLayout = ret.findViewById(R.id.view_family_refresh);
        // Colours the spinner; the colours are read through LogUtil.getColor.
        refreshLayout.setColorSchemeColors(LogUtil.getColor(R.color.afColorPrimary),
                LogUtil.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Real refreshing data
                LockRepository.getInstance().refreshMembers(new ResultCallback2() {
                    @Override
                    public void onFail(Object data) {
                        // On failure the spinner stops but no redraw is made, so the rows already
                        // shown stay as they were.
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onSucc(Object data) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {

                                adapter.notifyDataSetChanged();
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            }
        });

        RecyclerView recyclerView = ret.findViewById(R.id.view_family_member_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The adapter gets the repository's list object itself, not a copy, so member positions in
        // the adapter and in the repository are the same.
        adapter = new FamilyAdapter(getActivity(), LockRepository.getInstance().getMembers(), this);
        recyclerView.setAdapter(adapter);

        // Handler() binds to the looper of the thread running this method, so posted reloads run
        // on that thread. onLazyLoad and onEvRefreshFamilies would throw if this had not run yet.
        handler = new Handler();
        return ret;
    }

    @Override
    public final void onLazyLoad() {
        if (LockRepository.getInstance().getMembers().size() == 0) {
            // When first entering UI, run a basic refreshing.
            handler.postDelayed(reloadRunnable, 500);
        }
    }

    @Override
    public final void initView() {
        // Must be matched by the unregister in onDestroying, or EventBus keeps a reference to this
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onResuming() {
        // Redraws from the current list on each resume without fetching anything.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroying() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getIcon() {
        return R.drawable.tab_family_img_selector;
    }

    @Override
    public int getText() {
        return R.string.family_tab_text;
    }

    @Override
    public int getTitle() {
        return R.string.family_title;
    }

    @Override
    public void onAddMemberClick() {
        Intent intent = new Intent(getActivity(), MemberCreateActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMemberClick(int position) {
        if (refreshLayout.isRefreshing()) {
            // Prevent to click in refreshing
            return;
        }

        // Looks up by the adapter position in the same list the adapter displays, so the two
        // agree.
        FamilyMember member = (FamilyMember) LockRepository.getInstance().getMembers().get(position);
        Intent intent = new Intent(getActivity(), MemberProfileActivity.class);
        // The profile screen receives the member id under the extra key "PersonID" and must read
        // that same key.
        intent.putExtra("PersonID", member.getId());
        startActivity(intent);
    }

    @Subscribe
    public void onEvRefreshFamilies(KeysChangedEvent e) {
        // Posting through the handler moves the reload onto the handler's thread, whatever thread
        // the event was posted on.
        handler.post(reloadRunnable);
    }

    /**
     * Shared by every repository callback in this class.
     */
    private void runOnUi(Runnable r) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
