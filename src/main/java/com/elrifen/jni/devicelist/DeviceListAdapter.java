/*
 * Backs a RecyclerView of devices in a fixed order: host locks first, then guest locks, then
 * gateways, or a single placeholder row with an add button when all three lists are empty.
 * getItemViewType compares a position with running totals of the list sizes, onCreateViewHolder
 * inflates the layout for that row kind, and onBindViewHolder offsets the position into the
 * matching list and fills the row. Lock rows share DeviceHolder, whose Runnables swap the operate
 * button for Lottie animations; updateOperateButton picks one from a lock's status and posts it
 * with runOnUiThread. Row listeners receive the adapter and the row position.
 */
package com.elrifen.jni.devicelist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.elrifen.home.R;
import com.elrifen.home.model.Gateway;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.data.DeviceManagerFacade;

import java.util.List;

public final class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder and onBindViewHolder both switch
     * on them, so each kind must map to the same holder class in both places or the casts in
     * onBindViewHolder fail.
     */
    private static final int LIST_EMPTY_TYPE        = 0;
    private static final int LIST_LOCK_HOST_TYPE    = 1;
    private static final int LIST_LOCK_SHARED_TYPE  = 2;
    private static final int LIST_GATEWAY_HOST_TYPE = 3;
    // Guest locks are listed right after the host locks.
    public final int guestIndexOf(int position) {
        // With 3 host locks, position 4 gives guest index 1; a position below the host count would
        // give a negative index, and onBindViewHolder calls this only for positions that
        // getItemViewType classed as guest rows.
        return position - hostLocks.size();
    }
    public final DeviceActionListener listener;
    /**
     * Used to inflate row layouts and to post the animation Runnables to the UI thread.
     */
    public final Activity activity;
    public final List<Gateway> gateways;
    /**
     * The three lists are the references returned by the facade, and every count and lookup reads
     * their current sizes, so a change to any of them needs a matching adapter notify call before
     * RecyclerView shows it.
     */
    public final List<KdsLock> hostLocks;
    public final List<KdsLock> guestLocks;
    public interface DeviceActionListener {
    }
    /**
     * Views shared by host and guest lock rows, plus one instance of each animation Runnable bound
     * to this holder. The instances are reused on every bind, which is why updateOperateButton
     * overwrites the open and close tasks' params before each post instead of creating new tasks.
     */
    public abstract class DeviceHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final TextView nameText, statusText, channelText;
        public final Button operateButton;
        public final ImageView channelIcon;
        public final LottieAnimationView animationView;
        public final ShowWaitingAnimation showWaitingAction;
        public final ShowConnectionAnimation showConnectingAction;
        public final OpenAnimationTask openAnimationAction;
        public final CloseAnimationTask closeAnimationAction;
        public final HideAnimation hideAnimationAction;
        public DeviceHolder(View holderView) {
            super(holderView);
            card           = holderView.findViewById(R.id.view_device_card);
            nameText       = holderView.findViewById(R.id.txt_dev_name);
            operateButton  = holderView.findViewById(R.id.btn_dev_operate);
            statusText     = holderView.findViewById(R.id.txt_dev_status);
            channelIcon    = holderView.findViewById(R.id.img_dev_channel);
            channelText    = holderView.findViewById(R.id.txt_dev_channel);
            animationView  = holderView.findViewById(R.id.animation_dev_operate);
            // Lottie skips merge paths in its animations unless this is turned on.
            animationView.enableMergePathsForKitKatAndAbove(true);
            // Starts hidden so the operate button shows until a status or detail flag chooses an
            // animation; HideAnimation returns the view to this state.
            animationView.setVisibility(View.GONE);
            showWaitingAction    = new ShowWaitingAnimation(this);
            showConnectingAction = new ShowConnectionAnimation(this);
            openAnimationAction  = new OpenAnimationTask(this);
            closeAnimationAction = new CloseAnimationTask(this);
            hideAnimationAction  = new HideAnimation(this);
        }
    }
    /**
     * Owner's lock row: adds record, share and setting buttons and a deleted marker, whose
     * visibility and clickability are set by the lock's detail flag on each bind.
     */
    public final class HostLockHolder extends DeviceHolder {
        public final ImageView recordButton, shareButton, settingButton, deletedImage;
        public HostLockHolder(View holderView) {
            super(holderView);
            recordButton  = holderView.findViewById(R.id.btn_dev_record);
            shareButton   = holderView.findViewById(R.id.btn_dev_share);
            settingButton = holderView.findViewById(R.id.btn_dev_setting);
            deletedImage  = holderView.findViewById(R.id.img_dev_deleted);
        }
    }
    /**
     * Shared lock row: adds a schedule area and a deleted marker but none of the host action
     * buttons.
     */
    public final class GuestLockHolder extends DeviceHolder {
        public final ImageView deletedImage;
        public final ConstraintLayout scheduleLayout;
        public final TextView scheduleText;
        public GuestLockHolder(View holderView) {
            super(holderView);
            scheduleLayout = holderView.findViewById(R.id.lyt_dev_schedule);
            scheduleText   = holderView.findViewById(R.id.txt_dev_schedule);
            deletedImage   = holderView.findViewById(R.id.img_dev_deleted);
        }
    }
    /**
     * Not a DeviceHolder, so gateway rows have no operate button and no animation Runnables.
     */
    public final class GatewayHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final ImageView icon, signalIcon;
        public final TextView nameText, statusText, subdevicesText;
        public GatewayHolder(View holderView) {
            super(holderView);
            card           = holderView.findViewById(R.id.view_device_card);
            icon           = holderView.findViewById(R.id.img_dev_icon);
            nameText       = holderView.findViewById(R.id.txt_dev_name);
            signalIcon     = holderView.findViewById(R.id.img_dev_signal);
            statusText     = holderView.findViewById(R.id.txt_dev_status);
            subdevicesText = holderView.findViewById(R.id.txt_dev_subdevices);
        }
    }
    /**
     * Placeholder row shown only when the adapter has no devices at all.
     */
    public final class EmptyHolder extends RecyclerView.ViewHolder {
        public final Button addButton;
        public EmptyHolder(View holderView) {
            super(holderView);
            addButton      = holderView.findViewById(R.id.btn_add_device);
        }
    }
    /**
     * Reads the three lists from the DeviceManagerFacade singleton once: host locks from
     * getDoorLocks, guest locks from getWifiLocks, gateways from getGateways. The FragmentActivity
     * is kept as a plain Activity since only inflation and runOnUiThread use it.
     */
    public DeviceListAdapter(FragmentActivity activity, DeviceActionListener listener) {
        super();
        this.activity   = activity;
        this.listener   = listener;
        this.hostLocks  = DeviceManagerFacade.getInstance().getDoorLocks();
        this.guestLocks = DeviceManagerFacade.getInstance().getWifiLocks();
        this.gateways   = DeviceManagerFacade.getInstance().getGateways();
    }
    @Override
    public int getItemCount() {
        // Running totals of the list sizes: 2 host locks, 1 guest lock and 3 gateways give 6; all
        // three empty gives 1, leaving room for the placeholder row.
        int lockGateCount = this.hostLocks.size();
        int lockAllCount  = lockGateCount + this.guestLocks.size();
        int gateAllCount  = lockAllCount + this.gateways.size();
        return (gateAllCount == 0) ? 1 : gateAllCount;
    }
    /**
     * Maps a lock status to the operate button's look or to an animation. Statuses 2 and 3 differ
     * only in the activated flag; 4 loops the connection animation; 5 and 6 play the open or close
     * animation; any other value gets the connection background.
     */
    public final void updateOperateButton(DeviceHolder holder, int status, int channel) {
        switch (status) {
            case 2:
                // A GONE button means an animation task last replaced it, so HideAnimation is
                // posted to bring the button back before it is restyled.
                if (holder.operateButton.getVisibility() == View.GONE) {
                    activity.runOnUiThread(holder.hideAnimationAction);
                }
                holder.operateButton.setBackgroundResource(R.drawable.button_locklist_selector);
                holder.operateButton.setActivated(true);
                break;
            case 3:
                if (holder.operateButton.getVisibility() == View.GONE) {
                    activity.runOnUiThread(holder.hideAnimationAction);
                }
                holder.operateButton.setBackgroundResource(R.drawable.button_locklist_selector);
                holder.operateButton.setActivated(false);
                break;
            case 4:
                activity.runOnUiThread(holder.showConnectingAction);
                break;
            case 5:
                // Channel 2 picks the waiting variant with repeat count -1, which Lottie treats as
                // infinite; any other channel plays open_s once with repeat count 0. params must
                // be set before the post because the same task instance serves every bind of this
                // holder.
                holder.openAnimationAction.params =
                        (channel == 2)
                        ? new Integer[] {-1, R.raw.open_s_waiting}
                        : new Integer[] {0, R.raw.open_s};
                activity.runOnUiThread(holder.openAnimationAction);
                break;
            case 6:
                // Same channel rule as status 5, with the close animations.
                holder.closeAnimationAction.params =
                        (channel == 2)
                        ? new Integer[] {-1, R.raw.close_s_waiting}
                        : new Integer[] {0, R.raw.close_s};
                activity.runOnUiThread(holder.closeAnimationAction);
                break;
            default:
                // Every status not listed above, including 0 and 1, ends here and gets the
                // connection background, not activated.
                if (holder.operateButton.getVisibility() == View.GONE) {
                    activity.runOnUiThread(holder.hideAnimationAction);
                }
                holder.operateButton.setBackgroundResource(R.drawable.operating_connection_s);
                holder.operateButton.setActivated(false);
                break;
        }
    }
    @Override
    public int getItemViewType(int position) {
        int lockGateCount = this.hostLocks.size();
        int lockAllCount  = lockGateCount + this.guestLocks.size();
        int gateAllCount  = lockAllCount + this.gateways.size();
        if (gateAllCount == 0) {
            return LIST_EMPTY_TYPE;
        } else if (position < lockGateCount) {
            return LIST_LOCK_HOST_TYPE;
        } else if (position < lockAllCount) {
            return LIST_LOCK_SHARED_TYPE;
        } else if (position < gateAllCount) {
            return LIST_GATEWAY_HOST_TYPE;
        }
        return LIST_EMPTY_TYPE;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case LIST_LOCK_HOST_TYPE:
                HostLockHolder hostLockHolder = (HostLockHolder) holder;
                // Host locks start at position 0, so the position indexes the list directly.
                KdsLock hostLock              = this.hostLocks.get(position);
                hostLockHolder.nameText.setText(hostLock.getAlias());
                hostLockHolder.statusText.setText(hostLock.printStatus());
                hostLockHolder.channelIcon.setImageResource(hostLock.showChannelIcon());
                hostLockHolder.channelText.setText(hostLock.printChannelText());
                switch (hostLock.getDetailFlag()) {
                    // Flag 1 shows the waiting animation in place of the operate button and the
                    // action icons in their light, non-clickable form, with the card disabled.
                    case 1:
                        this.activity.runOnUiThread(hostLockHolder.showWaitingAction);
                        hostLockHolder.recordButton.setVisibility(View.VISIBLE);
                        hostLockHolder.recordButton.setImageResource(R.drawable.icon_message_light);
                        hostLockHolder.recordButton.setClickable(false);
                        hostLockHolder.shareButton.setVisibility(View.VISIBLE);
                        hostLockHolder.shareButton.setImageResource(R.drawable.icon_share_light);
                        hostLockHolder.shareButton.setClickable(false);
                        hostLockHolder.settingButton.setVisibility(View.VISIBLE);
                        hostLockHolder.settingButton.setImageResource(R.drawable.icon_setting_light);
                        hostLockHolder.settingButton.setClickable(false);
                        hostLockHolder.deletedImage.setVisibility(View.GONE);
                        hostLockHolder.card.setEnabled(false);
                        return;
                    // Flag 2 replaces the alias with the name from getExt(), passes the lock's
                    // status and channel to updateOperateButton, and gives each control a new
                    // listener that captures this row's position.
                    case 2:
                        hostLockHolder.nameText.setText(hostLock.getExt().getName());
                        hostLockHolder.operateButton.setEnabled(true);
                        updateOperateButton(hostLockHolder, hostLock.getStatus(), hostLock.getChannel());
                        hostLockHolder.operateButton.setOnClickListener(new HostLockOperateListener(this, position));
                        hostLockHolder.recordButton.setVisibility(View.VISIBLE);
                        hostLockHolder.recordButton.setImageResource(R.drawable.icon_message_dark);
                        hostLockHolder.recordButton.setClickable(true);
                        hostLockHolder.recordButton.setOnClickListener(new HostLockRecordListener(this, position));
                        // The share button is GONE when the lock does not support sharing; its
                        // listener is still set.
                        hostLockHolder.shareButton.setVisibility(hostLock.isSupportShareDevice() ? View.VISIBLE : View.GONE);
                        hostLockHolder.shareButton.setImageResource(R.drawable.icon_share_dark);
                        hostLockHolder.shareButton.setClickable(true);
                        hostLockHolder.shareButton.setOnClickListener(new HostLockShareListener(this, position));
                        hostLockHolder.settingButton.setVisibility(View.VISIBLE);
                        hostLockHolder.settingButton.setImageResource(R.drawable.icon_setting_dark);
                        hostLockHolder.settingButton.setClickable(true);
                        hostLockHolder.settingButton.setOnClickListener(new HostLockSettingListener(this, position));
                        hostLockHolder.deletedImage.setVisibility(View.GONE);
                        hostLockHolder.card.setEnabled(true);
                        hostLockHolder.card.setOnClickListener(new HostLockCardListener(this, position));
                        return;
                    // Any other flag shows the lock as removed: the operate button is brought back
                    // if an animation hid it, then disabled with the unavailable background, and
                    // the action icons turn INVISIBLE so they keep their space while only the
                    // deleted marker takes clicks.
                    default:
                        if (hostLockHolder.operateButton.getVisibility() == View.GONE) {
                            activity.runOnUiThread(hostLockHolder.hideAnimationAction);
                        }
                        hostLockHolder.operateButton.setBackgroundResource(R.drawable.operating_unavailable_s);
                        hostLockHolder.operateButton.setEnabled(false);
                        hostLockHolder.recordButton.setVisibility(View.INVISIBLE);
                        hostLockHolder.shareButton.setVisibility(View.INVISIBLE);
                        hostLockHolder.settingButton.setVisibility(View.INVISIBLE);
                        hostLockHolder.deletedImage.setVisibility(View.VISIBLE);
                        hostLockHolder.deletedImage.setOnClickListener(new HostLockRemoveListener(this, position));
                        hostLockHolder.card.setEnabled(false);
                        return;
                }
            // Each host branch returns, so the host case never falls through into this one. Guest
            // rows map their position into guestLocks through guestIndexOf.
            case LIST_LOCK_SHARED_TYPE:
                GuestLockHolder guestLockHolder = (GuestLockHolder) holder;
                KdsLock guestLock               = this.guestLocks.get(guestIndexOf(position));
                guestLockHolder.nameText.setText(guestLock.getAlias());
                guestLockHolder.statusText.setText(guestLock.printStatus());
                guestLockHolder.channelIcon.setImageResource(guestLock.showChannelIcon());
                guestLockHolder.channelText.setText(guestLock.printChannelText());
                switch (guestLock.getDetailFlag()) {
                    // Flag 1 hides the schedule and deleted marker, shows the waiting animation
                    // and disables the card.
                    case 1:
                        guestLockHolder.scheduleLayout.setVisibility(View.INVISIBLE);
                        guestLockHolder.deletedImage.setVisibility(View.GONE);
                        this.activity.runOnUiThread(guestLockHolder.showWaitingAction);
                        guestLockHolder.card.setEnabled(false);
                        return;
                    case 2:
                        // Flag 2 names the row after the shared key's alias rather than the lock's
                        // alias.
                        final SharedKey key = guestLock.getExt().getSharedKey();
                        guestLockHolder.nameText.setText(key.getAlias());
                        // Key state 3 gives the host-deleted text, a removal marker wired to
                        // LockRemoveListener, and a disabled button and card; any other state
                        // shows the schedule and enables the card.
                        if (key.getState() == 3) {
                            guestLockHolder.statusText.setText(R.string.shared_key_host_delete);
                            guestLockHolder.scheduleLayout.setVisibility(View.INVISIBLE);
                            guestLockHolder.deletedImage.setVisibility(View.VISIBLE);
                            guestLockHolder.deletedImage.setOnClickListener(new LockRemoveListener(this, position));
                            if (guestLockHolder.operateButton.getVisibility() == View.GONE) {
                                activity.runOnUiThread(guestLockHolder.hideAnimationAction);
                            }
                            guestLockHolder.operateButton.setBackgroundResource(R.drawable.operating_unavailable_s);
                            guestLockHolder.operateButton.setEnabled(false);
                            guestLockHolder.card.setEnabled(false);
                        } else {
                            guestLockHolder.scheduleLayout.setVisibility(View.VISIBLE);
                            guestLockHolder.scheduleText.setText(key.showSchedule());
                            guestLockHolder.deletedImage.setVisibility(View.GONE);
                            guestLockHolder.card.setEnabled(true);
                            guestLockHolder.card.setOnClickListener(new SharedLockOpenListener(this, position));
                            // A disabled key keeps the card clickable but shows the host-disabled
                            // text and an unavailable, disabled operate button.
                            if (key.isEnable()) {
                                guestLockHolder.operateButton.setEnabled(true);
                                updateOperateButton(guestLockHolder, guestLock.getStatus(), guestLock.getChannel());
                                guestLockHolder.operateButton.setOnClickListener(new LockDetailClickListener(this, position));
                            } else {
                                guestLockHolder.statusText.setText(R.string.shared_key_host_disabled);
                                if (guestLockHolder.operateButton.getVisibility() == View.GONE) {
                                    activity.runOnUiThread(guestLockHolder.hideAnimationAction);
                                }
                                guestLockHolder.operateButton.setBackgroundResource(R.drawable.operating_unavailable_s);
                                guestLockHolder.operateButton.setEnabled(false);
                            }
                        }
                        return;
                    default:
                        // Any other flag gets the same host-deleted look as key state 3, but the
                        // marker uses LockPositionSecondaryListener; this case has no return of
                        // its own and reaches the one after the switch.
                        guestLockHolder.statusText.setText(R.string.shared_key_host_delete);
                        guestLockHolder.scheduleLayout.setVisibility(View.INVISIBLE);
                        guestLockHolder.deletedImage.setVisibility(View.VISIBLE);
                        guestLockHolder.deletedImage.setOnClickListener(new LockPositionSecondaryListener(this, position));
                        if (guestLockHolder.operateButton.getVisibility() == View.GONE) {
                            activity.runOnUiThread(guestLockHolder.hideAnimationAction);
                        }
                        guestLockHolder.operateButton.setBackgroundResource(R.drawable.operating_unavailable_s);
                        guestLockHolder.operateButton.setEnabled(false);
                        guestLockHolder.card.setEnabled(false);
                }
                return;
            case LIST_GATEWAY_HOST_TYPE:
                GatewayHolder gatewayHolder = (GatewayHolder) holder;
                // Gateways follow both lock lists: with 2 host locks and 1 guest lock, position 4
                // reads gateway index 1.
                Gateway gateway             = this.gateways.get(
                        position - this.hostLocks.size() - this.guestLocks.size()
                );
                gatewayHolder.icon.setImageResource(gateway.getGatewayModel().getIconStateResID());
                // activated mirrors isOnline on the icon, name and status views.
                gatewayHolder.icon.setActivated(gateway.isOnline());
                gatewayHolder.nameText.setText(gateway.getAlias());
                gatewayHolder.nameText.setActivated(gateway.isOnline());
                gatewayHolder.signalIcon.setImageResource(gateway.showWifiSignal());
                gatewayHolder.statusText.setText(gateway.printStatus());
                gatewayHolder.statusText.setActivated(gateway.isOnline());
                gatewayHolder.subdevicesText.setText(gateway.showSlaves());
                // Detail flag 1 disables the card; otherwise the card stores the position in its
                // tag, because GatewayClickListener is built with only the adapter, unlike the
                // lock listeners.
                if (gateway.getDetailFlag() == 1) {
                    gatewayHolder.card.setEnabled(false);
                } else {
                    gatewayHolder.card.setEnabled(true);
                    gatewayHolder.card.setTag(position);
                    gatewayHolder.card.setOnClickListener(new GatewayClickListener(this));
                }
                return;
            case LIST_EMPTY_TYPE:
            // EMPTY and any unknown kind share this branch, matching the EmptyHolder that
            // onCreateViewHolder builds for them.
            default:
                EmptyHolder emptyHolder = (EmptyHolder) holder;
                emptyHolder.addButton.setOnClickListener(new AddDeviceClickListener(this));
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every layout is inflated with parent for layout params but not attached, since
        // RecyclerView attaches rows itself.
        switch (viewType) {
            case LIST_LOCK_HOST_TYPE:
                View hostLockView = LayoutInflater.from(this.activity).inflate(
                        R.layout.item_device_host_lock, parent, false);
                return new HostLockHolder(hostLockView);
            case LIST_LOCK_SHARED_TYPE:
                View guestLockView = LayoutInflater.from(this.activity).inflate(
                        R.layout.item_device_guest_lock, parent, false);
                return new GuestLockHolder(guestLockView);
            case LIST_GATEWAY_HOST_TYPE:
                View gatewayView = LayoutInflater.from(this.activity).inflate(
                        R.layout.item_device_host_gateway, parent, false);
                return new GatewayHolder(gatewayView);
            case LIST_EMPTY_TYPE:
            default:
                View emptyView = LayoutInflater.from(this.activity).inflate(
                        R.layout.item_device_empty, parent, false);
                return new EmptyHolder(emptyView);
        }
    }
}
