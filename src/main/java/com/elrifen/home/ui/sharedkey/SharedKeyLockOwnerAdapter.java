/*
 * Shows a list of shared-key owners, one avatar per entry with the owner's name as its short text
 * and nothing else bound.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrifen.home.R;
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.home.widget.AvatarImageView;

import java.util.List;

/**
 * 密钥中用户列表页适配器
 */

public class SharedKeyLockOwnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SharedKeyOwner> owners;

    public int getItemCount() {
        // A null owners list counts as empty, so no row is created and onBindViewHolder never
        // reads the list.
        return this.owners == null ? 0 : this.owners.size();
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((LockOwnerViewHolder) viewHolder).avatarView.setTextShort(owners.get(i).getName());
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent's context, and attachToRoot is false so the RecyclerView
        // attaches the row itself.
        return new LockOwnerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_owner, viewGroup, false));
    }

    final class LockOwnerViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView avatarView;

        LockOwnerViewHolder(@NonNull View view) {
            super(view);
            avatarView = (AvatarImageView) view.findViewById(R.id.img_device_owner_avatar);
        }
    }
}
