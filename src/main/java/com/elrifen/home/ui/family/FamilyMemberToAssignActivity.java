/*
 * Lets the user pick which family member should own a lock key and returns that choice to the
 * caller as an activity result. initViews reads the key, the current owner and a guiding flag from
 * the intent, then builds the list. The list is filled from the members already held by
 * DeviceManagerFacade, or, when none are held, by requesting them with a
 * FamilyMemberAssignCallback. Between initViews and releaseResources the activity is registered on
 * EventBus, so each RefreshDevicesEvent requests the members again.
 */
package com.elrifen.home.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.family.AssignMemberComparator;
import com.elrifen.jni.family.FamilyAssignCloseListener;
import com.elrifen.jni.family.FamilyAssignConfirmListener;
import com.elrifen.jni.family.FamilyAssignRefreshRunnable;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.event.RefreshDevicesEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FamilyMemberToAssignActivity extends BaseActivity implements MemberListAdapter.MemberSelectListener {

	public static final int DEFAULT_CODE = 0;
	/**
	 * Read once from the "Guiding" extra, defaulting to false. It is passed to the adapter and
	 * also chooses the tip text and whether the skip/confirm bar is visible.
	 */
	public boolean guiding;
	public KdsLockKey lockKey;
	public View rootView;

	/**
	 * Current owner's id from the "OldOwner" extra; it is null when the extra is absent. It goes
	 * to the adapter and is sent back as "OldOwnerID" in the result.
	 */
	public String oldOwnerId;

	public MemberListAdapter adapter;

	/**
	 * Sorted copy that adapter.members is set to on every reload, so a position reported by the
	 * adapter indexes this same list in selectMember.
	 */
	public List<FamilyMember> members;

	@Override
	public final void initViews() {
		lockKey = (KdsLockKey) getIntent().getSerializableExtra("LockKey");
		// A missing key stops start-up at once, because the result intent built in selectMember
		// needs it.
		if (lockKey == null) {
			throw new IllegalArgumentException("Missing input argument LockKey");
		}
		oldOwnerId = getIntent().getStringExtra("OldOwner");
		guiding = getIntent().getBooleanExtra("Guiding", false);

		setContentView(R.layout.activity_family_member_to_assign);

		// 获取跟视图
		rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

		// 设置Toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
		// In guiding mode the toolbar has no up button, and the back key is ignored below, so the
		// user can leave only through the skip or confirm buttons.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!guiding);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.lock_key_choice_owner_title);
		((TextView) findViewById(R.id.txt_family_choice_tips)).setText(
				guiding ? R.string.family_member_choice_guiding : R.string.family_member_choice_tips);

		RecyclerView recyclerView = findViewById(R.id.view_family_member_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		adapter = new MemberListAdapter(this, oldOwnerId, guiding, this);
		recyclerView.setAdapter(adapter);

		// 设置跳过配置提示
		ConstraintLayout layout = findViewById(R.id.lyt_family_member_guiding_choice);
		layout.setVisibility(guiding ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_family_member_guiding_choice_skip)
			.setOnClickListener(new FamilyAssignCloseListener(this));
		findViewById(R.id.btn_family_member_guiding_choice_confirm)
			.setOnClickListener(new FamilyAssignConfirmListener(this));

		members = loadMembers();
		// An empty cache starts a request whose callback fills the list later; otherwise the
		// cached members are shown straight away and the refresh is posted to the UI thread.
		if (members.size() == 0) {
			DeviceManagerFacade.getInstance().requestFamilyMembers(new FamilyMemberAssignCallback(this));
		} else {
			adapter.members = this.members;
			runOnUiThread(new FamilyAssignRefreshRunnable(this));
		}

		// 向EventBus注册
		EventBus.getDefault().register(this);
	}

	@Override
	public final void releaseResources() {
		// 从EventBus注销
		EventBus.getDefault().unregister(this);
	}

	public final ArrayList<FamilyMember> loadMembers() {
		// The ArrayList constructor copies the facade's members, so sorting here leaves the
		// facade's own collection in its order.
		ArrayList<FamilyMember> members = new ArrayList<>(DeviceManagerFacade.getInstance().getFamilyMembers());
		Collections.sort(members, new AssignMemberComparator(this));
		return members;
	}

	/**
	 * An index outside 0..size-1, such as -1 or members.size(), skips setResult, so finishing
	 * returns the default cancelled result; a valid index returns RESULT_OK with the key, old
	 * owner id and new owner id.
	 */
	public final void selectMember(int position) {
		if (position >= 0 && position < members.size()) {
			FamilyMember member = members.get(position);

			Intent intent = new Intent();
			intent.putExtra("LockKey", lockKey);
			intent.putExtra("OldOwnerID", oldOwnerId);
			intent.putExtra("NewOwnerID", member.getId());
			setResult(Activity.RESULT_OK, intent);
		}

		finish();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 10010 with RESULT_OK reloads and re-sorts the members from the facade; every
		// other result goes to the base class.
		if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
			// 刷新列表项
			members = loadMembers();
			adapter.members = this.members;
			// notifyDataSetChanged redraws every row, because the whole list object was replaced.
			adapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onBackPressed() {
		// In guiding mode the back key does nothing, not even the default handling.
		if (guiding) {
			return;
		}
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvRefreshFamilies(RefreshDevicesEvent event) {
		// Runs on the main thread and asks the facade to fetch the members again with a new
		// callback, instead of reading its cache.
		DeviceManagerFacade.getInstance().requestFamilyMembers(new FamilyMemberAssignCallback(this));
	}
}
