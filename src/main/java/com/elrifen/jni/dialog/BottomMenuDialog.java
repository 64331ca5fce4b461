/*
 * Shows a cancelable bottom sheet that lists menu items in a RecyclerView, one label per item.
 * Binding stores each row's position as the label's tag and attaches a MenuItemClickListener,
 * which dismisses the dialog and calls that item's listener. Tapping the outer layout, the back
 * key or a touch outside also dismisses it.
 */
package com.elrifen.jni.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.widget.ShortLabelView;

import java.util.List;

public final class BottomMenuDialog extends Dialog {
    public final Context context;

    /**
     * Read live by the adapter and the click listener, so changes the caller makes to this list
     * show up on the next show().
     */
    public final List<MenuItem> items;
    public MenuAdapter adapter;

    public BottomMenuDialog(@NonNull Context context, List<MenuItem> items) {
        super(context, R.style.Theme_Alfred_BottomDialog);
        this.context = context;
        this.items = items;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_menu_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        ConstraintLayout layout = findViewById(R.id.lyt_bottom_menu_outside);
        layout.setOnClickListener(v -> dismiss());

        RecyclerView menuView = findViewById(R.id.view_bottom_menu_list);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        menuView.setLayoutManager(manager);
        menuView.setItemAnimator(new DefaultItemAnimator());
        menuView.setAdapter(adapter = new MenuAdapter());
    }

    @Override
    public final void show() {
        super.show();
        // super.show() runs onCreate on the first show, so the adapter exists here; notifying
        // rebinds the rows from the current items on every show.
        adapter.notifyDataSetChanged();
    }

    public final class MenuAdapter extends RecyclerView.Adapter {
        // Owning dialog, read by MenuItemClickListener
        final BottomMenuDialog dialog = BottomMenuDialog.this;

        public MenuAdapter() {
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_menu_item, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            MenuItem item = items.get(position);
            // A null title throws NullPointerException here.
            menuHolder.label.setTitle(item.title.toString());
            // MenuItemClickListener reads this position back to find the item, and it is reset on
            // each bind because that listener replaces it with the item's own tag.
            menuHolder.label.setTag(position);
            menuHolder.label.setOnClickListener(new MenuItemClickListener(this));
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class MenuViewHolder extends RecyclerView.ViewHolder {
            public final ShortLabelView label;

            public MenuViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.view_bottom_menu_label);
            }
        }
    }

    public static final class MenuItem {
        public final CharSequence title;
        public final android.view.View.OnClickListener listener;
        /**
         * Passed to the item's listener as the view tag in place of the row position.
         */
        public Object tag;

        public MenuItem(String title, android.view.View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }
}
