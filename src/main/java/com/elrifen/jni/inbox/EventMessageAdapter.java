package com.elrifen.jni.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.EventMessage;
import com.elrifen.jni.dialog.StickyHeaderDecoration;

import java.util.List;

/**
 * Implementation of {@link RecyclerView.Adapter} for event messages
 *
 */
public final class EventMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderDecoration.Adapter {
    /**
     * Used only to inflate item layouts.
     */
    public final Context context;
    /**
     * View types: NONE is the single empty-hint row, FOOTER the row after the last message, HEADER
     * a date row inside the list.
     */
    private static final int ITEM_TYPE_NONE = 0;
    private static final int ITEM_TYPE_MESSAGE = 1;
    private static final int ITEM_TYPE_HEADER = 2;
    private static final int ITEM_TYPE_FOOTER = 3;

    /**
     * Header rows sit inside this list; a message whose isHead is true is shown as a date header,
     * so positions 0..size-1 map straight to list indices.
     */
    public List<EventMessage> messages;
    /**
     * Footer state: 0 hidden, 1 loading spinner, 2 no more data. Written by the listeners and
     * callbacks, read when binding.
     */
    public int footerState;

    /**
     * Default constructor
     * @param context Device context
     * @param messages List of records
     */
    public EventMessageAdapter(Context context, List<EventMessage> messages) {
        this.context = context;
        this.messages = messages;
        footerState = 0;
    }

    /**
     * Overridden method of {@link StickyHeaderDecoration.Adapter} to define a given view
     * is displaying a sticky header
     * @param position Index of the item in the adapter
     * @return A boolean indicates whether the given view is a sticky header or not
     */
    @Override
    public final boolean isHeaderPosition(int position) {
        // True only for in-list date rows, never for the footer or the empty-hint row.
        return getItemViewType(position) == ITEM_TYPE_HEADER;
    }

    /**
     * Overridden method of {@link StickyHeaderDecoration.Adapter} to obtain position of
     * header that should be shown for a given position
     * @param position Index of the item currently at the top
     * @return Adapter position of its header wrt index
     */
    @Override
    public final int getHeaderPosition(int position) {
        // Search for its header position on top
        int headerPosition = position;
        // Walks upward from the top item to the nearest date row. With rows [H, M, M, H, M] and
        // position 2 the result is 0.
        do {
            if (this.isHeaderPosition(headerPosition)) {
                break;
            }
            // If no header is found the loop ends at -1, which the caller gets back as the
            // position.
            headerPosition --;
        } while (headerPosition >= 0);
        // Return header position
        return headerPosition;
    }

    /**
     * Overridden method of {@link StickyHeaderDecoration.Adapter} to obtain binding of
     * sticky header which displays the date at top
     * @param headerPosition Adapter position of the header
     * @param header View of this header
     */
    @Override
    public final void bindHeader(int headerPosition, View header) {
        // Obtain message using given position
        if (messages.size() == 0) {
            // With an empty list the only row is the empty hint, so there is no message to read a
            // date from.
            return;
        }
        // headerPosition indexes messages directly because headers occupy their own slots in the
        // list.
        EventMessage message = messages.get(headerPosition);
        // Bind date text view
        TextView dateText = header.findViewById(R.id.txt_message_time);
        dateText.setText(message.showHeaderTime());
    }

    /**
     * Overridden method of {@link StickyHeaderDecoration.Adapter} to return layout of
     * the sticky header which displays the date at top
     * @return Layout id of the sticky header
     */
    @Override
    public final int getHeaderLayoutRes() {
        // Same layout as in-list headers, so the sticky copy matches the row it replaces.
        return R.layout.item_inbox_event_header;
    }

    /**
     * Overridden method of {@link RecyclerView} adapter returning the item count
     * @return The whole record count in the list
     */
    @Override
    public final int getItemCount() {
        // Empty list still has one item
        return messages.size() == 0 ? 1 : messages.size() + 1;
    }

    /**
     * Overridden method of {@link RecyclerView} adapter based on the position to
     * determine different item view type
     * @param position Position number to determine view type
     * @return Item view type of the given position
     */
    @Override
    public final int getItemViewType(int position) {
        // Check if list is empty
        if (messages.size() == 0) {
            // Checked first so position 0 of an empty list is never read from messages.
            return ITEM_TYPE_NONE;
        }
        // Check if footer
        if (position == messages.size()) {
            // The index one past the last message is the footer row.
            return ITEM_TYPE_FOOTER;
        }
        // Check if header
        if (messages.get(position).isHead()) {
            // Only positions below size reach here, so get(position) is in range.
            return ITEM_TYPE_HEADER;
        }
        // Otherwise item should be message
        return ITEM_TYPE_MESSAGE;
    }

    /**
     * Overridden method of {@link RecyclerView} adapter binding view holder wrt item view
     * @param holder ViewHolder as a place holder
     * @param position Position number to bind data
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Relies on onCreateViewHolder building the matching holder type for each view type, so
        // the casts below hold.
        switch (getItemViewType(position)) {
            case ITEM_TYPE_MESSAGE:
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                // Bind text and time based on message content
                EventMessage message = messages.get(position);
                // Bind icon
                messageViewHolder.icon.setImageResource(message.showIcon());
                // Bind content
                messageViewHolder.content.setText(message.getBody());
                // Bind time
                messageViewHolder.time.setText(message.showMessageTime());
                // Binds fresh flag
                int freshFlag = message.isNew() ? View.VISIBLE : View.GONE;
                messageViewHolder.newFlag.setVisibility(freshFlag);
                // Bind front time line
                boolean frontHasLine = position - 1 >= 0 && messages.get(position - 1).isHead();
                int frontLineDisplay = !frontHasLine ? View.VISIBLE : View.GONE;
                messageViewHolder.frontLine.setVisibility(frontLineDisplay);
                // Bind next time line
                boolean nextHasLine = position + 1 <= messages.size() && (position + 1 == messages.size()
                        || messages.get(position + 1).isHead());
                int nextLineDisplay = !nextHasLine ? View.VISIBLE : View.GONE;
                messageViewHolder.nextLine.setVisibility(nextLineDisplay);
                break;
            case ITEM_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Bind text and time based on message content
                EventMessage head = messages.get(position);
                // Bind time
                headerViewHolder.time.setText(head.showHeaderTime());
                break;
            case ITEM_TYPE_FOOTER:
                // Determine what footer should be displayed based on the state
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // Any state other than 0, 1 or 2 leaves the recycled footer's visibility as it
                // was.
                switch (footerState) {
                    case 0:
                        // The footer row stays in the list but shows nothing while in state 0.
                        footerViewHolder.footer.setVisibility(View.GONE);
                        break;
                    case 1:
                        footerViewHolder.footer.setVisibility(View.VISIBLE);
                        footerViewHolder.loading.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        footerViewHolder.footer.setVisibility(View.VISIBLE);
                        footerViewHolder.loading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Overridden method of {@link RecyclerView} adapter generates new view holder
     * wrt view type
     * @param parent Base view which holds recycler view
     * @param viewType View type determine which layout for item
     * @return A view holder contains correspond item
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ITEM_TYPE_MESSAGE:
                view = LayoutInflater.from(context).inflate(R.layout.item_inbox_event_message, parent, false);
                return new MessageViewHolder(view);
            case ITEM_TYPE_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.item_inbox_event_header, parent, false);
                return new HeaderViewHolder(view);
            case ITEM_TYPE_FOOTER:
                view = LayoutInflater.from(context).inflate(R.layout.item_record_footer, parent, false);
                return new FooterViewHolder(view);
            default:
                // The empty-hint row is the fallback for ITEM_TYPE_NONE and any unknown type.
                view = LayoutInflater.from(context).inflate(R.layout.item_inbox_empty, parent, false);
                return new EmptyViewHolder(view);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing message
     *
     */
    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once here and reused on every bind of a recycled holder.
         */
        public final ImageView icon;
        public final TextView content;
        public final TextView time;
        public final ImageView newFlag;
        public final View frontLine;
        public final View nextLine;

        /**
         * Default constructor
         * @param view Base view
         */
        public MessageViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.img_message_icon);
            this.content = view.findViewById(R.id.txt_message_content);
            this.time = view.findViewById(R.id.txt_message_time);
            this.newFlag = view.findViewById(R.id.img_message_new_flag);
            this.frontLine = view.findViewById(R.id.view_message_front_line);
            this.nextLine = view.findViewById(R.id.view_message_next_line);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing time header
     *
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView time;

        /**
         * Default constructor
         * @param view Base view
         */
        public HeaderViewHolder(View view) {
            super(view);
            this.time = view.findViewById(R.id.txt_message_time);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing footer
     *
     */
    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The footer container and the loading spinner inside it, toggled separately by
         * footerState.
         */
        public final ConstraintLayout footer;
        public final ConstraintLayout loading;

        /**
         * Default constructor
         * @param view Base view
         */
        public FooterViewHolder(View view) {
            super(view);
            this.footer = view.findViewById(R.id.lyt_view_records_footer);
            this.loading = view.findViewById(R.id.lyt_view_records_loading);
        }
    }

    /**
     * Implementation of {@link RecyclerView.ViewHolder} containing empty hint
     *
     */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Default constructor
         * @param view Base view
         */
        protected EmptyViewHolder(View view) {
            super(view);
        }
    }
}
