/*
 * Feeds a RecyclerView from the messages list, which mixes header entries (isHead true) with
 * message rows, and also serves as the header source for StickHeaderItemDecoration.
 * getItemViewType assigns the codes 0 (the single placeholder row for an empty list), 1 (message
 * row) and 2 (header row). onCreateViewHolder, onBindViewHolder and the header lookup all branch
 * on those codes. The constructor keeps the list reference it is given, so changes made through
 * that same list appear after notifyDataSetChanged.
 */
package com.elrifen.home.ui.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.EventMessage;
import com.elrifen.home.widget.StickHeaderItemDecoration;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.HeaderCallback {
    private static final String TAG = "InboxAdapter";

    private Context context;
    private List<EventMessage> messages;

    InboxAdapter(Context context, List<EventMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    // 以下为粘性头部需要的函数
    @Override
    public final int getHeaderPositionForItem(int itemPosition) {
        // Walks backward from itemPosition until it reaches a header, so the nearest header at or
        // above the item wins. For example, with headers at 0 and 4, item 6 returns 4 and item 3
        // returns 0. If no header is found the loop leaves headerPosition at -1, and -1 is
        // returned.
        int headerPosition = itemPosition;
        do {
            if (this.isHeaderPosition(headerPosition)) {
                break;
            } else {
                headerPosition--;
            }
        } while (headerPosition >= 0);
        return headerPosition >= 0 ? headerPosition : -1;
    }

    /**
     * Goes through getItemViewType, so in the empty state (type 0) no position counts as a header.
     */
    @Override
    public final boolean isHeaderPosition(int pos) {
        return getItemViewType(pos) == 2;
    }

    /**
     * Writes the header time of the entry at pos into the floating header view. It returns early
     * on an empty list because there is no entry to read.
     */
    @Override
    public final void bindHeader(View headerView, int pos) {
        if (messages.size() == 0) {
            return;
        }

        EventMessage message = messages.get(pos);

        TextView timeView = headerView.findViewById(R.id.txt_message_time);
        timeView.setText(message.showHeaderTime());
    }

    /**
     * Header rows use the same layout, so txt_message_time exists in both the floating header and
     * the list header.
     */
    @Override
    public final int getHeaderLayoutId() {
        return R.layout.item_inbox_event_header;
    }

    // 以下为继承RecycleView.Adapter需要实现的函数
    @Override
    public int getItemCount() {
        // An empty list still reports one item, so the type 0 placeholder row can be shown.
        if (messages.size() == 0) {
            return 1;
        } else {
            return messages.size();
        }
    }

    /**
     * Position is only read when the list is non-empty; an empty list maps every position to type
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages.size() == 0) {
            return 0;
        } else {
            EventMessage message = messages.get(position);
            if (message.isHead()) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Type 0 matches no case and is left untouched, since the placeholder row carries no data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                EventMessage message = this.messages.get(position);
                messageHolder.icon.setImageResource(message.showIcon());
                messageHolder.contentView.setText(message.getBody());
                messageHolder.timeView.setText(message.showMessageTime());
                messageHolder.newFlag.setVisibility(message.isNew()? View.VISIBLE: View.GONE);

                // The upper connector shows unless the entry directly above is a header; the first
                // row (position 0) always shows it.
                boolean showFront = position - 1 < 0 || !this.messages.get(position - 1).isHead();
                messageHolder.frontLine.setVisibility(showFront ? View.VISIBLE : View.GONE);
                // The lower connector hides on the last row and when the next entry is a header.
                // For example, with 5 entries position 4 hides it, and position 2 followed by a
                // header at 3 hides it too.
                boolean showNext = position + 1 > this.messages.size() ||
                        (position + 1 != this.messages.size() && !this.messages.get(position + 1).isHead());
                messageHolder.nextLine.setVisibility(showNext ? View.VISIBLE : View.GONE);

                break;
            case 2:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                EventMessage headerMessage = this.messages.get(position);
                headerHolder.timeView.setText(headerMessage.showHeaderTime());

                break;
        }
    }

    /**
     * Any viewType other than 1 or 2 falls to the default branch and gets the empty placeholder
     * layout.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View messageView = LayoutInflater.from(context).inflate(R.layout.item_inbox_event_message, parent, false);
                return new MessageViewHolder(messageView);
            case 2:
                View headerView = LayoutInflater.from(context).inflate(R.layout.item_inbox_event_header, parent, false);
                return new HeaderViewHolder(headerView);
            default:
                View emptyView = LayoutInflater.from(context).inflate(R.layout.item_inbox_empty, parent, false);
                return new EmptyViewHolder(emptyView);
        }
    }

    /**
     * Looks up the row's child views once at creation so every later bind reuses them; frontLine
     * and nextLine are toggled from the neighbouring entries in onBindViewHolder.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView contentView;
        TextView timeView;
        ImageView newFlag;
        View frontLine;
        View nextLine;

        MessageViewHolder(@NonNull View item) {
            super(item);
            icon = item.findViewById(R.id.img_message_icon);
            contentView = item.findViewById(R.id.txt_message_content);
            timeView = item.findViewById(R.id.txt_message_time);
            newFlag = item.findViewById(R.id.img_message_new_flag);

            frontLine = item.findViewById(R.id.view_message_front_line);
            nextLine = item.findViewById(R.id.view_message_next_line);
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;

        HeaderViewHolder(@NonNull View item) {
            super(item);
            timeView = item.findViewById(R.id.txt_message_time);
        }
    }

    /**
     * Has no fields because the placeholder row is never bound.
     */
    final class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View item) {
            super(item);
        }
    }
}
