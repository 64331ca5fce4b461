/*
 * Shows each owner of a shared key as a row with avatar, name, key state text and colour, masked
 * account and schedule. Rows are drawn from the owners list of the SharedKeyOwnership passed to
 * the constructor. Each bind stores the row position as a tag on the item layout and on the menu
 * button, and the menu click passes that position to the OwnerMenuListener. The parent screen then
 * decides what the menu does.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.model.SharedKeyOwner;
import com.elrifen.home.model.SharedKeyOwnership;
import com.elrifen.home.util.LogUtil;
import com.elrifen.home.widget.AvatarImageView;

/**
 * 密钥列表适配器
 */
public class SharedKeyAdapter extends RecyclerView.Adapter {
    /**
     * Used in onCreateViewHolder to inflate rows, instead of the parent's context.
     */
    private Context context;
    private SharedKeyOwnership ownership;
    OwnerMenuListener listener;

    /**
     * pos is an index into ownership.getOwners(), taken from the tag set at the last bind.
     */
    public interface OwnerMenuListener {
        void onMenuClick(int pos);
    }

    /**
     * The count comes straight from ownership's owners list, so ownership has to be non-null
     * before the list is shown.
     */
    public int getItemCount() {
        return this.ownership.getOwners().size();
    }

    // 子页初始化
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        OwnerViewHolder ownerViewHolder = (OwnerViewHolder) viewHolder;
        // The element is cast to SharedKeyOwner, so every entry in the owners list must be of that
        // type.
        SharedKeyOwner owner = (SharedKeyOwner) ownership.getOwners().get(pos);
        SharedKey sharedKey = owner.getSharedKey();

        // 把位置记录到layout中
        ownerViewHolder.itemLayout.setTag(pos);
        // 布局的点击事件，只读取位置，不通知上层
        ownerViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((Integer) view.getTag()).intValue();
            }
        });
        // 名字
        ownerViewHolder.avatarView.setTextShort(owner.getName());
        ownerViewHolder.nameText.setText(owner.getName());
        // 状态
        ownerViewHolder.stateText.setText(sharedKey.showState());
        ownerViewHolder.stateText.setTextColor(sharedKey.showStateColor());
        // 密钥账户
        ownerViewHolder.accountText.setText(LogUtil.formatString(R.string.shared_key_owner_account_tmpl, sharedKey.getMaskUserAccount()));
        // 时间安排
        ownerViewHolder.scheduleText.setText(sharedKey.showSchedule());

        // Holders are reused for other rows, so the tag is written again on each bind and the
        // click sends the position from the most recent bind.
        ownerViewHolder.menuButton.setTag(pos);
        ownerViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                listener.onMenuClick(((Integer) view.getTag()).intValue());
            }
        });
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the context passed to the constructor, and attachToRoot is false so the
        // RecyclerView attaches the row itself.
        return new OwnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shared_key_owner, viewGroup, false));
    }

    /**
     * listener is called on every menu click, so a null listener makes the click fail.
     */
    SharedKeyAdapter(Context context, SharedKeyOwnership sharedKeyOwnership, OwnerMenuListener ownerMenuListener) {
        this.context = context;
        ownership = sharedKeyOwnership;
        listener = ownerMenuListener;
    }

    /**
     * Looks up the row's views once when the holder is created, so onBindViewHolder only sets
     * their content.
     */
    final class OwnerViewHolder extends RecyclerView.ViewHolder {
        AvatarImageView avatarView;
        TextView nameText;
        TextView stateText;
        TextView accountText;
        TextView scheduleText;
        ImageView menuButton;
        ConstraintLayout itemLayout;

        // 绑定子页的各个控件
        public OwnerViewHolder(@NonNull View view) {
            super(view);
            itemLayout = (ConstraintLayout) view.findViewById(R.id.lyt_shared_key_owner);
            avatarView = (AvatarImageView) view.findViewById(R.id.img_shared_key_owner_avator);
            nameText = (TextView) view.findViewById(R.id.txt_shared_key_owner_name);
            stateText = (TextView) view.findViewById(R.id.txt_shared_key_state);
            accountText = (TextView) view.findViewById(R.id.txt_shared_key_owner_account);
            scheduleText = (TextView) view.findViewById(R.id.txt_shared_key_schedule);
            menuButton = (ImageView) view.findViewById(R.id.img_shared_key_menu);
        }
    }
}
