/*
 * Edits an existing shared key, found from the member id and the key id in the intent. The key's
 * level and schedule are copied into fields and changed through PermissionLevelActivity (10021)
 * and SharedKeyScheduleActivity (10022). Each real change is sent to the server at once by
 * updateSharedKey. On success it copies the reply into sharedKey, refreshes the fragment's labels
 * and sets changed; on failure it rolls the fields back from sharedKey. Both back and the toolbar
 * up button go through saveAndExit. It returns the key when something changed, and for a key in
 * state 0 it first calls ApiHolder.openSharedKey and defers finish to the next resume.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.sharedkeys.InvitationEditCheckedListener;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.Map;

public class InvitationEditActivity extends BaseTaskActivity implements InvitationSettingsFragment.InvitationSettingsListener {
    public SharedKey sharedKey;
    /**
     * Becomes true only after a successful server update; saveAndExit then returns the key with
     * RESULT_OK.
     */
    public boolean changed;
    /**
     * Set by saveAndExit after handing a state-0 key to openSharedKey; onResumeWork finishes when
     * it is true.
     */
    public boolean finishOnResume;

    public View rootView;
    public InvitationSettingsFragment settingsFragment;
    public SwitchTallLabelView enableSwitch;

    /**
     * level and schedule can run ahead of sharedKey: onActivityResult writes them before the
     * server answers, and onFail copies them back from sharedKey.
     */
    public int level;
    public Schedule schedule;

    @Override
    public final void initViews() {
        // MEMBER
        String PersonID = getIntent().getStringExtra("PersonID");
        FamilyMember member = DeviceManagerFacade.getInstance().getFamilyMember(PersonID);
        if (member == null) {
            throw new IllegalArgumentException("Missing input argument PersonID!");
        }

        // SHARED KEY
        String sharedKeyID = getIntent().getStringExtra("SharedKeyID");
        sharedKey = member.pickSharedKeyWithKID(sharedKeyID);
        if (sharedKey == null) {
            throw new IllegalArgumentException("Missing input argument SharedKeyId!");
        }
        level = sharedKey.getLevel();
        schedule = sharedKey.getSchedule();

        changed = false;
        finishOnResume = false;

        setContentView(R.layout.activity_invitation_edit);
        ViewGroup contentView = findViewById(android.R.id.content);
        rootView = contentView.getChildAt(0);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.shared_key_edit);

        // Member info
        AvatarImageView memberAvatarView = findViewById(R.id.img_invitation_member);
        memberAvatarView.setTextShort(member.getName());
        TextView nameView = findViewById(R.id.txt_invitation_member);
        nameView.setText(member.getName());

        // TEXT TIPS
        TextView tipsView = findViewById(R.id.txt_invitation_device);
        tipsView.setText(AppUtils.getString(R.string.shared_key_edit_tips_tmpl
                , sharedKey.getDname()));

        enableSwitch = findViewById(R.id.switch_invitation_enable);
        enableSwitch.setOnCheckedChangeListener(new InvitationEditCheckedListener(this));
        enableSwitch.setChecked(sharedKey.isEnable());
        // The switch's check control gets true only when the key's state is 2; its checked value
        // still comes from isEnable.
        enableSwitch.setCheckEnabled(sharedKey.getState() == 2);

        // Invitation settings
        Bundle bundle = new Bundle();
        bundle.putSerializable("LevelString", SharedKey.Level.fromValue(level).showName());
        bundle.putSerializable("ScheduleString", schedule.getScheduleString());
        settingsFragment = new InvitationSettingsFragment();
        settingsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_invitation_settings
                        , settingsFragment)
                .commit();
    }

    @Override
    public final void onResumeWork() {
        if (finishOnResume) {
            finish();
        }
    }

    @Override
    public final void onLevelClick() {
        Intent intent = new Intent(this, PermissionLevelActivity.class);
        intent.putExtra("InputLevel", level);
        startActivityForResult(intent, 10021);
    }

    /**
     * Shared exit path for back and home. Without a successful update it simply finishes and
     * leaves any result unset.
     */
    public final void saveAndExit() {
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("SharedKey", sharedKey);
            setResult(RESULT_OK, intent);

            // State 0: hand the key over first and finish once resumed
            if (sharedKey.getState() == 0) {
                ApiHolder.openSharedKey(this, sharedKey);
                finishOnResume = true;
                return;
            }
        }

        // Reached when nothing changed, or when the changed key's state is not 0.
        finish();
    }

    /**
     * Sends only the given properties for the key's kid, with loading shown until either callback
     * runs.
     */
    public final void updateSharedKey(Map<String, Object> properties) {
        loading.show();
        ApiHolder.deviceShareApi.updateShare(sharedKey.getKid(), properties, new ResponseHandler<SharedKey>() {
            @Override
            public final void onSucc(SharedKey updated) {
                loading.dismiss();
                changed = true;
                // Enable and level are copied from the server's reply, but the schedule comes from
                // the local field, because the reply's schedule is not read.
                sharedKey.setEnable(updated.isEnable());
                enableSwitch.setChecked(updated.isEnable());
                sharedKey.setLevel(updated.getLevel());
                sharedKey.setSchedule(schedule);

                // The labels show the local level, not updated's level; these agree only if the
                // server keeps the level that was requested.
                settingsFragment.levelText.setText(SharedKey.Level.fromValue(level).showName());
                settingsFragment.scheduleText.setText(schedule.getScheduleString());

                // The cover is hidden only for GUEST, which leaves the schedule row reachable; any
                // other level covers it.
                if (level == SharedKey.Level.GUEST.toCode()) {
                    settingsFragment.coverView.setVisibility(View.GONE);
                } else {
                    settingsFragment.coverView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onFail(HttpFailure error) {
                loading.dismiss();
                SnackbarUtils.showMessage(rootView, error.message, -1);

                // restore level and schedule
                level = sharedKey.getLevel();
                schedule = sharedKey.getSchedule();

                // The labels need no reset here, because onActivityResult does not touch them
                // before the update, so they still show the saved values. Only the cover is
                // recomputed from the restored level.
                if (level == SharedKey.Level.GUEST.toCode()) {
                    settingsFragment.coverView.setVisibility(View.GONE);
                } else {
                    settingsFragment.coverView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public final void onScheduleClick() {
        Intent intent = new Intent(this, SharedKeyScheduleActivity.class);
        intent.putExtra("InputSchedule", schedule);
        startActivityForResult(intent, 10022);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10021) {
            if (resultCode == RESULT_OK && data != null) {
                // A result without OutputLevel falls back to FAMILY.
                level = data.getIntExtra("OutputLevel", SharedKey.Level.FAMILY.toCode());
                // Only a level that differs from the saved one causes a server call. For example,
                // if the saved level is GUEST and FAMILY is chosen, properties carry the new level
                // plus a fresh schedule in the old schedule's time zone. An equal level falls
                // through to super.
                if (level != sharedKey.getLevel()) {
                    Map<String, Object> properties = SharedKey.convertLevel(level);
                    if (level != SharedKey.Level.GUEST.toCode()) {
                        schedule = new Schedule(schedule.getTimeZone());
                        properties.putAll(SharedKey.convertSchedule(schedule));
                    }
                    updateSharedKey(properties);
                    return;
                }
            }
        }

        if (requestCode == 10022) {
            if (resultCode == RESULT_OK && data != null) {
                schedule = (Schedule) data.getSerializableExtra("OutputSchedule");
                // The chosen schedule is sent only when it is not equal to the saved one; an equal
                // schedule falls through to super.
                if (!sharedKey.getSchedule().equals(schedule)) {
                    updateSharedKey(SharedKey.convertSchedule(schedule));
                    return;
                }
            }
        }

        // Receives every result not consumed above, including unchanged levels and schedules and
        // cancelled picks.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        saveAndExit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow takes the same exit path as back, so changes are returned either
        // way.
        if (id == android.R.id.home) {
            saveAndExit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
