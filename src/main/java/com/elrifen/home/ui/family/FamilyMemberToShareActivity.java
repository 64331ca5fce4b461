/*
 * Shows the family members so the user can create a shared key for the lock named by the "LockID"
 * extra. Unlike the assign screen, it always requests the members from DeviceManagerFacade through
 * a ShareCallback at start, and again on every RefreshDevicesEvent while it is registered on
 * EventBus. Results from child screens either add a returned shared key to its member or only ask
 * for a reload. Both paths rebuild and re-sort the list from the facade's cache.
 */
package com.elrifen.home.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.family.ShareMemberComparator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.elrifen.jni.event.RefreshDevicesEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class FamilyMemberToShareActivity extends BaseActivity implements ShareMemberAdapter.ShareMemberListener {

	public static final int DEFAULT_CODE = 0;

	public String lockId;

	public View rootView;

	public ShareMemberAdapter adapter;

	public List<FamilyMember> members;

	@Override
	public final void initViews() {
		lockId = getIntent().getStringExtra("LockID");
		// TextUtils.isEmpty rejects both a missing extra (null) and an empty string, and either
		// one aborts start-up.
		if (TextUtils.isEmpty(lockId)) {
			throw new IllegalArgumentException("Missing input argument LockID");
		}

		setContentView(R.layout.activity_family_member_to_share);

		// 获取跟视图
		rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

		// 设置Toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.shared_key_create);

		RecyclerView recyclerView = findViewById(R.id.view_family_member_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The adapter gets the lock id and this activity as its listener; its members are set only
		// after a reload in onActivityResult.
		adapter = new ShareMemberAdapter(this, lockId, this);
		recyclerView.setAdapter(adapter);

		DeviceManagerFacade.getInstance().requestFamilyMembers(new ShareCallback(this));

		// 向EventBus注册
		EventBus.getDefault().register(this);
	}

	@Override
	public final void releaseResources() {
		// 从EventBus注销
		EventBus.getDefault().unregister(this);
	}

	public final ArrayList<FamilyMember> loadMembers() {
		// The ArrayList constructor copies the facade's members, so sorting with
		// ShareMemberComparator leaves the facade's collection in its order.
		ArrayList<FamilyMember> members = new ArrayList<>(DeviceManagerFacade.getInstance().getFamilyMembers());
		Collections.sort(members, new ShareMemberComparator(this));
		return members;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 10005 RESULT_OK result with data carries the member id and the new SharedKey. The key
		// is appended to that member's shared keys in the facade's cache, so the reload below
		// includes it.
		if (requestCode == 10005 && resultCode == Activity.RESULT_OK && data != null) {
			String memberId = data.getStringExtra("SharedPersonId");
			SharedKey sharedKey = (SharedKey) data.getSerializableExtra("SharedKey");
			sharedKey.getKid();

			FamilyMember member = DeviceManagerFacade.getInstance().getFamilyMember(memberId);
			member.getSharedKeys().add(sharedKey);
		} else if (requestCode == 10010 && resultCode == Activity.RESULT_OK) {
			// 只需刷新列表项
		} else {
			// Unhandled results go to the base class and return early, so the list is reloaded
			// only for the two handled codes.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// 刷新列表项
		members = loadMembers();
		// The adapter's list is replaced outright, then notifyDataSetChanged redraws every row.
		adapter.members = this.members;
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvRefreshFamilies(RefreshDevicesEvent event) {
		DeviceManagerFacade.getInstance().requestFamilyMembers(new ShareCallback(this));
	}
}
