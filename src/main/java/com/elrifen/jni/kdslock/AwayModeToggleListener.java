/*
 * Toggles away mode from the lock fragment's button. A chain of guards can end the click early: an
 * ML2 device, a disabled shared lock, a click within 2000 ms of the last operation, the first-ever
 * toggle (shows a notice instead) and status 2 (shows a notify dialog). A lock reachable over
 * Wi-Fi gets the command directly, behind a waiting dialog. Otherwise the fragment's away-mode
 * task goes through a confirmation flow.
 */
package com.elrifen.jni.kdslock;

import android.view.View;

import com.elrifen.home.R;
import com.elrifen.jni.device.LockCommands;
import com.elrifen.jni.dialog.NotifyDialog;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SharedPrefs;

public final class AwayModeToggleListener implements View.OnClickListener {
    public final KdsLockFragment owner;

    public AwayModeToggleListener(KdsLockFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        var row = owner;
        if (row.lock.isDeviceML2()) {
            row.logChunkList("Not supported in ML2, skip!");
            return;
        }
        // The animation plays only after the ML2 check, so ML2 clicks show no feedback.
        row.awayModeView.startAnimation(ApiHolder.clickAnimation());
        if (row.lock.isShared() && !row.lock.getExt().isSharedEnable()) {
            row.logChunkList("Shared device is disabled now, skip!");
            return;
        }
        var differ = row.lock.sinceLastOperation();
        // For example, 1500 ms since the last operation is rejected, while 2000 is let through.
        if (differ < 2000) {
            row.logChunks("Just " + differ + " milliseconds since the last operate, skip!");
            return;
        }
        // The flag is saved before the notice opens, so the notice appears once and the next click
        // goes on.
        if (!(Boolean) SharedPrefs.get(false, "shown-away-mode-notify")) {
            SharedPrefs.put("shown-away-mode-notify", true);
            new AwayModeNoticeDialog(row.getActivity()).show();
            return;
        }
        if (row.lock.getStatus() == 2) {
            new NotifyDialog(row.getActivity(), AppUtils.getString(R.string.lock_away_mode_notify)).show();
            return;
        }
        // The target state is the opposite of the lock's stored away mode.
        var enable = !row.lock.getExt().isAwayMode();
        if (row.lock.isWifiAccessable()) {
            var did = row.lock.getMasterID();
            var mac = row.lock.getDeviceID();
            row.waitingDialog.show();
            LockCommands.getInstance().setAwayMode(did, mac, enable, new AwayModeTaskCallback(row, enable));
        } else {
            var holder = row.awayModeTask;
            holder.argument = enable;
            row.showConfirm(row.getID(), false, null, holder, false);
        }
    }
}
