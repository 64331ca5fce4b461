/*
 * Sets up a shared key for one lock and one family member, both looked up from intent ids and both
 * required. The level starts as FAMILY, and the schedule starts as a fresh one in the lock's time
 * zone. Both are edited in PermissionLevelActivity and SharedKeyScheduleActivity under request
 * codes 10021 and 10022, and the results are mirrored onto the embedded
 * InvitationSettingsFragment's labels. The confirm button goes to InvitationShareClickListener.
 * Result 10006 then either launches the picked app and sets keyCreated, or deletes sharedKey on
 * the server. When keyCreated is set, onResumeWork returns the lock id, person id and key to the
 * caller and finishes.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.Schedule;
import com.elrifen.home.model.SharedKey;
import com.elrifen.home.widget.AvatarImageView;
import com.elrifen.jni.callback3.HttpFailure;
import com.elrifen.jni.callback3.ResponseHandler;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.helpers.ApiHolder;
import com.elrifen.jni.sharedkeys.InvitationShareClickListener;
import com.elrifen.jni.util.SnackbarUtils;
import com.google.gson.JsonObject;

public class InvitationCreateActivity extends BaseTaskActivity implements InvitationSettingsFragment.InvitationSettingsListener {
    public View rootView;
    public KdsLock kdsLock;
    public FamilyMember member;
    public InvitationSettingsFragment settingsFragment;

    public int level;
    public Schedule schedule;
    public SharedKey sharedKey;
    /**
     * Set true only when an app is picked under request 10006; onResumeWork reads it to decide
     * whether to return the result and finish.
     */
    public boolean keyCreated;

    @Override
    public final void initViews() {
        // LOCK
        String LockID = getIntent().getStringExtra("LockID");
        kdsLock = DeviceManagerFacade.getInstance().getLockByDid(LockID);
        if (kdsLock == null) {
            // If DeviceManagerFacade finds no lock for the id, the screen cannot be built and this
            // exception is thrown from initViews.
            throw new IllegalArgumentException("Missing input argument LockID!");
        }

        // MEMBER
        String PersonId = getIntent().getStringExtra("PersonId");
        member = DeviceManagerFacade.getInstance().getFamilyMember(PersonId);
        if (member == null) {
            throw new IllegalArgumentException("Missing input argument PersonId!");
        }

        level = SharedKey.Level.FAMILY.toCode();
        // Built in the lock's own time zone; the same constructor runs again in onActivityResult
        // when a non-GUEST level is chosen, so both paths give the same default schedule.
        schedule = new Schedule(kdsLock.getExt().getTimeZone());
        sharedKey = null;
        keyCreated = false;

        setContentView(R.layout.activity_invitation_create);
        ViewGroup contentView = findViewById(android.R.id.content);
        rootView = contentView.getChildAt(0);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.shared_key_create);

        // Member info
        AvatarImageView memberAvatarView = findViewById(R.id.img_invitation_member);
        memberAvatarView.setTextShort(member.getName());
        TextView nameView = findViewById(R.id.txt_invitation_member);
        nameView.setText(member.getName());

        // Invitation settings
        Bundle bundle = new Bundle();
        // The fragment gets only display strings, not the level code or the Schedule object; later
        // changes are pushed straight into its levelText and scheduleText views from
        // onActivityResult.
        bundle.putSerializable("LevelString", SharedKey.Level.fromValue(level).showName());
        bundle.putSerializable("ScheduleString", schedule.getScheduleString());
        settingsFragment = new InvitationSettingsFragment();
        settingsFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_invitation_settings
                        , settingsFragment)
                .commit();

        Button confirmButton = findViewById(R.id.btn_invitation_create);
        confirmButton.setOnClickListener(new InvitationShareClickListener(this));
    }

    @Override
    public final void onResumeWork() {
        // The result carries the lock's did, the member's id and sharedKey under RESULT_OK, and
        // finish follows, so the caller receives them through its own onActivityResult.
        if (keyCreated) {
            Intent intent = new Intent();
            intent.putExtra("SharedLockID", kdsLock.getDid());
            intent.putExtra("SharedPersonId", member.getId());
            intent.putExtra("SharedKey", sharedKey);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final void onLevelClick() {
        Intent intent = new Intent(this, PermissionLevelActivity.class);
        // The current level is passed as InputLevel so PermissionLevelActivity can preselect it;
        // an unchanged level comes back the same way.
        intent.putExtra("InputLevel", level);
        startActivityForResult(intent, 10021);
    }

    @Override
    public final void onScheduleClick() {
        Intent intent = new Intent(this, SharedKeyScheduleActivity.class);
        intent.putExtra("InputSchedule", schedule);
        startActivityForResult(intent, 10022);
    }

    @Override
    public final void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if (requestCode == 10021) {
            if (resultCode == RESULT_OK && data != null) {
                // A result without OutputLevel falls back to FAMILY, as in
                // PermissionLevelActivity's own default.
                level = data.getIntExtra("OutputLevel", SharedKey.Level.FAMILY.toCode());
                settingsFragment.levelText.setText(SharedKey.Level.fromValue(level).showName());
                // GUEST uncovers the schedule row. Any other level covers it and resets the
                // schedule to a fresh one in the lock's time zone, dropping earlier edits.
                if (level == SharedKey.Level.GUEST.toCode()) {
                    settingsFragment.coverView.setVisibility(View.GONE);
                } else {
                    settingsFragment.coverView.setVisibility(View.VISIBLE);
                    schedule = new Schedule(kdsLock.getExt().getTimeZone());
                    settingsFragment.scheduleText.setText(schedule.getScheduleString());
                }
                return;
            }
        }

        if (requestCode == 10022) {
            if (resultCode == RESULT_OK && data != null) {
                // The returned Schedule replaces the current one as a whole, and only its display
                // string goes to the fragment.
                schedule = (Schedule) data.getSerializableExtra("OutputSchedule");
                settingsFragment.scheduleText.setText(schedule.getScheduleString());
                return;
            }
        }

        // For 10006, resultCode is not checked; only whether the returned intent names a component
        // with a non-empty name decides the branch.
        if (requestCode == 10006) {
            // An app was picked to share the key with
            if (data != null && data.getComponent() != null
                    && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
                printLongChunked("# Share bluetooth key select \"" + data.getComponent().flattenToShortString() + "\"");

                // keyCreated is set before startActivity, and the returned intent itself is used
                // to launch the picked app.
                keyCreated = true;
                startActivity(data);
            }
            else {
                printLongBuffered("# Share bluetooth key select nothing!");
                // With nothing picked, the share is withdrawn. keyCreated stays false, and the key
                // is deleted on the server by its kid, did and pid, with loading shown until
                // either callback runs.
                keyCreated = false;

                loading.show();
                ApiHolder.deviceShareApi.deleteShare(sharedKey.getKid(), sharedKey.getDid(), sharedKey.getPid(), new ResponseHandler<JsonObject>() {
                    @Override
                    public final void onSucc(JsonObject obj) {
                        loading.dismiss();
                        sharedKey = null;
                    }

                    @Override
                    public final void onFail(HttpFailure error) {
                        loading.dismiss();
                        // sharedKey is cleared on failure as well as on success; on failure the
                        // server's message is also shown in a snackbar on rootView.
                        sharedKey = null;

                        SnackbarUtils.showMessage(rootView, error.message, -1);
                    }
                });
            }
            // Result 10006 is always consumed here and never reaches super.
            return;
        }

        // Other request codes reach super, and so do 10021 and 10022 results that lack RESULT_OK
        // or data.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
