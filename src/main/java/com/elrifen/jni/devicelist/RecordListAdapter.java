package com.elrifen.jni.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.DeviceRecord;

import java.util.List;
import java.util.TimeZone;

/**
 * Lists device records newest first with a footer row for paging; an empty or unset list shows
 * the single empty row. Times are shown in timeZone (the phone's when unset).
 */
public class RecordListAdapter<T extends DeviceRecord> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_RECORD = 1;
    private static final int TYPE_FOOTER = 2;

    public Context context;
    public List<T> records;
    public TimeZone timeZone;
    /**
     * Footer state: 0 hidden, 1 loading, 2 no more data.
     */
    public int loadState;

    public RecordListAdapter(Context context, List<T> records, TimeZone timeZone) {
        this.context = context;
        this.records = records;
        this.timeZone = timeZone;
    }

    @Override
    public int getItemCount() {
        return records == null || records.isEmpty() ? 1 : records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (records == null || records.isEmpty()) {
            return TYPE_EMPTY;
        }
        return position == records.size() ? TYPE_FOOTER : TYPE_RECORD;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_RECORD:
                RecordViewHolder recordHolder = (RecordViewHolder) holder;
                T record = records.get(position);
                TimeZone zone = timeZone == null ? TimeZone.getDefault() : timeZone;
                recordHolder.icon.setImageResource(record.showIcon());
                recordHolder.actionView.setText(record.showAction());
                recordHolder.timeView.setText(record.showMessageTime(zone));
                recordHolder.newFlag.setVisibility(record.isNew() ? View.VISIBLE : View.GONE);
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.footer.setVisibility(loadState == 2 ? View.VISIBLE : View.GONE);
                footerHolder.loading.setVisibility(loadState == 1 ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_RECORD:
                return new RecordViewHolder(inflater.inflate(R.layout.item_record_item, parent, false));
            case TYPE_FOOTER:
                return new FooterViewHolder(inflater.inflate(R.layout.item_record_footer, parent, false));
            default:
                return new EmptyViewHolder(inflater.inflate(R.layout.item_inbox_empty, parent, false));
        }
    }

    public static final class RecordViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView actionView;
        public final TextView timeView;
        public final ImageView newFlag;

        public RecordViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_record_icon);
            actionView = view.findViewById(R.id.txt_record_action);
            timeView = view.findViewById(R.id.txt_record_time);
            newFlag = view.findViewById(R.id.img_record_new_flag);
        }
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public final View footer;
        public final View loading;

        public FooterViewHolder(View view) {
            super(view);
            footer = view.findViewById(R.id.lyt_view_records_footer);
            loading = view.findViewById(R.id.lyt_view_records_loading);
        }
    }

    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
