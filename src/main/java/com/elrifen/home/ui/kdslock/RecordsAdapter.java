/*
 * Shows lock records in a RecyclerView, grouped under time headers that are themselves entries of
 * the same records list, flagged by isHead. A null list gives one retry row, an empty list gives
 * one empty row, and otherwise there is one row per entry, either a header or a record. The
 * adapter implements StickHeaderItemDecoration.HeaderCallback, so the decoration can locate the
 * header for any position with findHeaderIndex and bind it into a view inflated from
 * getHeaderLayoutId. That view uses the same header layout and time text as the in-list headers.
 * Record rows draw connector lines above and below that stop at group edges.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.KdsLockRecord;
import com.elrifen.home.widget.StickHeaderItemDecoration;

import java.util.List;
import java.util.TimeZone;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickHeaderItemDecoration.HeaderCallback {

    private static final int TYPE_EMPTY = 0;

    private static final int TYPE_RECORD = 1;

    private static final int TYPE_HEADER = 2;

    private static final int TYPE_RETRY = 3;

    /**
     * Package-visible so the owning screen can replace it; null selects the retry row and empty
     * selects the empty row.
     */
    List<KdsLockRecord> records;

    RetryListener listener;

    private TimeZone timeZone;

    private Context context;

    RecordsAdapter(Context context, List<KdsLockRecord> records, TimeZone timeZone,
                   RetryListener listener) {
        this.context = context;
        this.records = records;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    // Walks back from the given index to the nearest header, -1 if there is none
    @Override
    public final int findHeaderIndex(int index) {
        int i = index;
        // Example with [H, R, R, H, R]: index 2 checks 2, 1, 0 and returns 0, index 4 returns 3,
        // and index 3 returns itself. With a null or empty list the single row is never a header,
        // so the loop drops below 0 and returns -1.
        while (!isHeaderPosition(i)) {
            if (--i < 0) {
                return -1;
            }
        }
        return i;
    }

    @Override
    public final boolean isHeaderPosition(int index) {
        // Goes through getItemViewType, so the null and empty states are never header positions.
        return getItemViewType(index) == TYPE_HEADER;
    }

    @Override
    public final void bindStickyHeader(View view, int index) {
        // In the null and empty states there is no record to supply a header time, so the view is
        // left as it is.
        if (records == null || records.size() == 0) {
            return;
        }
        // index is expected to be a header position as found by findHeaderIndex; the text goes
        // into the same txt_record_time id that HeaderViewHolder uses.
        KdsLockRecord record = records.get(index);
        TextView timeView = view.findViewById(R.id.txt_record_time);
        timeView.setText(record.showHeaderTime(timeZone));
    }

    @Override
    public final int getHeaderLayoutId() {
        // The same layout HeaderViewHolder inflates, so the sticky header looks like the in-list
        // header it stands for.
        return R.layout.item_record_header;
    }

    @Override
    public int getItemCount() {
        if (records == null) {
            return 1;
        }
        // One row for the empty state; otherwise one row per entry, headers included.
        return records.size() == 0 ? 1 : records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null is checked before size, since size() on a null list would throw.
        if (records == null) {
            return TYPE_RETRY;
        }

        if (records.size() == 0) {
            return TYPE_EMPTY;
        }

        KdsLockRecord record = records.get(position);
        // Headers are ordinary list entries, so positions count headers and records together.
        if (record.isHead()) {
            return TYPE_HEADER;
        }

        return TYPE_RECORD;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_RECORD: {
                RecordViewHolder viewHolder = (RecordViewHolder) holder;
                KdsLockRecord record = records.get(position);

                viewHolder.icon.setImageResource(record.showIcon());
                viewHolder.actionView.setText(record.showAction());
                viewHolder.timeView.setText(record.showMessageTime(timeZone));

                // The line above is hidden for a record directly after a header. For example, with
                // [H, R, R], position 1 hides it and position 2 shows it; a record at position 0
                // with no header before it keeps the line.
                boolean showFrontLine = true;
                if (position - 1 >= 0
                        && records.get(position - 1).isHead()) {
                    showFrontLine = false;
                }

                viewHolder.frontLine.setVisibility(showFrontLine ? View.VISIBLE : View.GONE);

                // The line below is hidden for the last entry or when the next entry is a header.
                // For example, with [H, R, R, H, R], positions 2 and 4 hide it and position 1
                // shows it.
                boolean showNextLine = true;
                if (position + 1 <= records.size()) {
                    if (position + 1 == records.size() || records.get(position + 1).isHead()) {
                        showNextLine = false;
                    }
                }
                viewHolder.nextLine.setVisibility(showNextLine ? View.VISIBLE : View.GONE);
                // Set in both directions because holders are recycled between new and old records.
                viewHolder.newFlag.setVisibility(record.isNew() ? View.VISIBLE : View.GONE);
                break;
            }
            case TYPE_HEADER: {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                KdsLockRecord record = records.get(position);
                viewHolder.timeView.setText(record.showHeaderTime(timeZone));
                break;
            }
            case TYPE_RETRY: {
                RetryViewHolder viewHolder = (RetryViewHolder) holder;
                viewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRetryClick();
                        }
                    }
                });
                break;
            }
            // The empty layout is static and needs no binding.
            case TYPE_EMPTY:
                break;
            default:
                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every branch assigns, so the holder returned is never null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_RECORD: {
                View recordView = LayoutInflater.from(context)
                        .inflate(R.layout.item_record_item, parent, false);
                viewHolder = new RecordViewHolder(recordView);
                break;
            }
            case TYPE_HEADER: {
                View recordView = LayoutInflater.from(context)
                        .inflate(R.layout.item_record_header, parent, false);
                viewHolder = new HeaderViewHolder(recordView);
                break;
            }
            case TYPE_RETRY: {
                View recordView = LayoutInflater.from(context)
                        .inflate(R.layout.item_invalid_network, parent, false);
                viewHolder = new RetryViewHolder(recordView);
                break;
            }
            // Covers TYPE_EMPTY and any unknown type with the inbox empty layout.
            default: {
                View recordView = LayoutInflater.from(context)
                        .inflate(R.layout.item_inbox_empty, parent, false);
                viewHolder = new EmptyRecordViewHolder(recordView);
            }
        }

        return viewHolder;
    }

    /**
     * Fired by the retry row's button; it may be null, in which case taps do nothing.
     */
    public interface RetryListener {
        void onRetryClick();
    }

    final class RecordViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        TextView actionView;

        TextView timeView;

        /**
         * Connector segments above and below the record icon, shown or hidden per position in
         * onBindViewHolder.
         */
        View frontLine;

        View nextLine;

        ImageView newFlag;

        RecordViewHolder(@NonNull View recordView) {
            super(recordView);
            icon = recordView.findViewById(R.id.img_record_icon);
            actionView = recordView.findViewById(R.id.txt_record_action);
            timeView = recordView.findViewById(R.id.txt_record_time);
            frontLine = recordView.findViewById(R.id.view_record_front_line);
            nextLine = recordView.findViewById(R.id.view_record_next_line);
            newFlag = recordView.findViewById(R.id.img_record_new_flag);
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;

        HeaderViewHolder(@NonNull View recordView) {
            super(recordView);
            timeView = recordView.findViewById(R.id.txt_record_time);
        }
    }

    /**
     * The empty layout has no child views that need to be referenced.
     */
    final class EmptyRecordViewHolder extends RecyclerView.ViewHolder {

        EmptyRecordViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    final class RetryViewHolder extends RecyclerView.ViewHolder {
        ImageView retryButton;

        RetryViewHolder(@NonNull View itemView) {
            super(itemView);
            retryButton = itemView.findViewById(R.id.btn_invalid_network);
        }
    }
}
