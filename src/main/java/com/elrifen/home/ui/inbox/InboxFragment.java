/*
 * Shows the inbox tab: a pull-to-refresh list of the messages held by LockRepository, with paging
 * on scroll and sticky headers. The adapter is built on the list getMessages returns, and each
 * repository callback calls notifyDataSetChanged once the call completes. Two flags coordinate the
 * async calls: loading blocks overlapping load-more requests and pull-to-refresh, and noMore stops
 * paging once load-more reports the end, until a refresh clears it. onLazyLoad posts a refresh
 * after 500 ms, and each RefreshMessagesEvent posts another through EventBus, which is registered
 * in initView and unregistered in onDestroying.
 */
package com.elrifen.home.ui.inbox;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.event.RefreshMessagesEvent;
import com.elrifen.home.base.BaseTaskFragment;
import com.elrifen.home.base.ResultCallback2;
import com.elrifen.home.base.TabPage;
import com.elrifen.home.business.message.LockRepository;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.util.SnackbarUtil;
import com.elrifen.home.widget.OnRecyclerLoadMoreListener;
import com.elrifen.home.widget.StickHeaderItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InboxFragment extends BaseTaskFragment implements TabPage {
    private LockRepository messageManager;

    SwipeRefreshLayout refreshLayout;
    InboxAdapter adapter;
    View layout;

    /**
     * True only while a load-more request is in flight.
     */
    boolean loading;
    /**
     * Takes the Boolean that a successful load-more returns, and is reset to false by each
     * successful refresh.
     */
    boolean noMore;

    /**
     * Programmatic refresh: it turns the spinner on itself because no swipe gesture has done so,
     * then reloads just as a pull does. Unlike onRefresh, it does not check loading.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            refreshLayout.setRefreshing(true);
            messageManager.refreshMessages(new ResultCallback2() {
                @Override
                public final void onSucc(Object result) {
                    noMore = false;
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public final void onFail(Object message) {
                    refreshLayout.setRefreshing(false);
                    // The failure payload is cast to String, so onFail must receive the message
                    // text.
                    SnackbarUtil.show(layout, (String) message, Snackbar.LENGTH_SHORT);
                }
            });
        }
    };

    @Override
    public final void initView() {
        EventBus.getDefault().register(this);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        layout = inflater.inflate(R.layout.fragment_inbox, parent, false);
        // The repository is fetched before any listener or the adapter is set up, because all of
        // them call it.
        messageManager = LockRepository.getInstance();

        refreshLayout = layout.findViewById(R.id.view_message_refresh);
        refreshLayout.setColorSchemeColors(LogUtil.getColor(R.color.afColorPrimary), LogUtil.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A pull made during load-more is dropped, and the spinner the gesture started is
                // stopped at once.
                if (loading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                messageManager.refreshMessages(new ResultCallback2() {
                    @Override
                    public final void onSucc(Object result) {
                        noMore = false;
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public final void onFail(Object message) {
                        refreshLayout.setRefreshing(false);
                        SnackbarUtil.show(layout, (String) message, Snackbar.LENGTH_SHORT);
                    }
                });
            }
        });

        RecyclerView listView = layout.findViewById(R.id.view_message_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addOnScrollListener(new OnRecyclerLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                // With no messages loaded there is nothing to page from, so reaching the end of
                // the list does nothing.
                if (messageManager.getMessages().size() == 0) {
                    return;
                }

                // At the end of the data only a hint is shown. Otherwise a page is requested only
                // when neither a load-more nor a refresh is running.
                if (noMore) {
                    SnackbarUtil.showNoMore(layout, R.string.common_loading_no_more);
                } else if (!loading && !refreshLayout.isRefreshing()) {
                    SnackbarUtil.showLoadingMore(layout, R.string.common_loading_more);
                    // Set before the request so further scroll events are ignored until a callback
                    // clears it.
                    loading = true;
                    messageManager.loadMoreMessages(new ResultCallback2() {
                        @Override
                        public final void onSucc(Object result) {
                            // The success result is cast to Boolean and read as whether the last
                            // page has been reached.
                            noMore = (Boolean) result;
                            adapter.notifyDataSetChanged();
                            loading = false;
                        }

                        @Override
                        public final void onFail(Object message) {
                            loading = false;
                            SnackbarUtil.show(layout, (String) message, Snackbar.LENGTH_SHORT);
                        }
                    });
                }
            }
        });

        // The decoration takes the adapter as its HeaderCallback, and uses it to find and draw the
        // header above the visible rows.
        adapter = new InboxAdapter(getActivity(), messageManager.getMessages());
        listView.setAdapter(adapter);
        listView.addItemDecoration(new StickHeaderItemDecoration(adapter));
        return layout;
    }

    @Override
    public final void onLazyLoad() {
        postTask(refreshRunnable, 500);
    }

    @Override
    public final void onResuming() {
        // Redraws on resume so any change to the list made while the page was paused is shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroying() {
        EventBus.getDefault().unregister(this);
    }

    // 以下为继承TabPage需要实现的函数
    @Override
    public int getIcon() {
        return R.drawable.tab_inbox_img_selector;
    }

    @Override
    public int getText() {
        return R.string.inbox_tab_text;
    }

    @Override
    public int getTitle() {
        return R.string.inbox_title;
    }

    // 以下为EventBus事件
    @Subscribe
    public void onEvRefreshMessages(RefreshMessagesEvent ev) {
        // Reuses refreshRunnable with no delay, so an event-driven refresh shows the spinner and
        // clears noMore just like the first load.
        postTask(refreshRunnable, 0);
    }
}
