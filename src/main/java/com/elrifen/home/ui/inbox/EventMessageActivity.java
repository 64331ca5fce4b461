/*
 * Shows the event messages for one request, whose id and toolbar title come in as intent extras.
 * initViews checks both extras, then builds the toolbar, the swipe-to-refresh layout and a
 * RecyclerView with sticky headers. The list starts with the events the DeviceManagerFacade
 * already holds for the request, and 500 ms later refreshTask asks the facade for fresh events.
 * The refresh, scroll and query callbacks are each built with this activity, so they can reach its
 * public fields (requestId, adapter, refreshLayout and loading2).
 */
package com.elrifen.home.ui.inbox;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.dialog.StickyHeaderDecoration;
import com.elrifen.jni.inbox.EventMessageAdapter;
import com.elrifen.jni.inbox.InboxRefreshListener;
import com.elrifen.jni.inbox.LoadMoreListener;
import com.elrifen.jni.inbox.RefreshCallback;
import com.elrifen.jni.util.AppUtils;

public class EventMessageActivity extends BaseTaskActivity {

    public String requestId;
    public EventMessageAdapter adapter;
    public DeviceManagerFacade dataManager;
    public SwipeRefreshLayout refreshLayout;
    public boolean loading2;

    @Override
    public final void initViews() {
        // Both extras are required: a missing or empty value throws before any layout is set, so
        // no query is ever made with a blank request id or shown without a title.
        requestId = getIntent().getStringExtra("RequestID");
        if (TextUtils.isEmpty(requestId)) {
            throw new IllegalArgumentException("Missing input argument RequestID!");
        }

        String title = getIntent().getStringExtra("Title");
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Missing input argument Title!");
        }

        setContentView(R.layout.activity_event_message);

        dataManager = DeviceManagerFacade.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title_bar = findViewById(R.id.toolbar_title);
        title_bar.setText(title);
        refreshLayout = findViewById(R.id.view_message_refresh);
        // The spinner cycles between the app's primary and accent colors.
        refreshLayout.setColorSchemeColors(AppUtils.getColor(R.color.afColorPrimary), AppUtils.getColor(R.color.afColorAccent));
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(new InboxRefreshListener(this));

        RecyclerView list = findViewById(R.id.view_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.addOnScrollListener(new LoadMoreListener(this));
        // The adapter is seeded with the events already held for this request, so the list has
        // content before the delayed query below returns.
        adapter = new EventMessageAdapter(this, DeviceManagerFacade.getInstance().getEvents2(requestId));
        list.setAdapter(adapter);
        list.addItemDecoration(new StickyHeaderDecoration(adapter));
        // Scheduled only after every view is assigned, because refreshTask reads refreshLayout and
        // requestId and would fail if either were still null.
        postDelayed(500L, refreshTask);
    }

    /**
     * Shows the spinner and sets loading2 to true before the query is sent, so the flag is already
     * set when the RefreshCallback runs.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(true);
            loading2 = true;
            dataManager.queryEvents(requestId, new RefreshCallback(EventMessageActivity.this));
        }
    };
}
