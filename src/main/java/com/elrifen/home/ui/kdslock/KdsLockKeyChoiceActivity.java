/*
 * Edits which keys of one type on a lock are chosen for a person. initViews checks the intent
 * extras, keeps the incoming ChosenKeys list as chosenKeys, passes the same extras to a
 * KdsLockKeyChoiceFragment and binds the confirm button. The KeyChoiceListener callbacks
 * onKeyAssign and onKeyUnassign edit chosenKeys and selectedOwners, refresh the fragment's adapter
 * and rebuild the menu. The menu's counter shows how many keys are chosen.
 */
package com.elrifen.home.ui.kdslock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyKeyOwner;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.KeyChoice;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.kdslock.KeyChoiceConfirmClickListener;
import com.elrifen.jni.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KdsLockKeyChoiceActivity extends BaseActivity implements KdsLockKeyChoiceFragment.KeyChoiceListener {

	public String lockId;
	/**
	 * The live list changed by assign and unassign; it is the list read from the intent, not a
	 * copy.
	 */
	public List<FamilyKey> chosenKeys;
	/**
	 * A copy of chosenKeys taken once in initViews; later assign and unassign calls leave it
	 * unchanged.
	 */
	public ArrayList selectedKeys;
	/**
	 * Starts empty; owners are added or removed only for callbacks with a non-empty oid.
	 */
	public ArrayList selectedOwners;

	@Override
	public final void initViews(){
		lockId = getIntent().getStringExtra("LockID");
		if(TextUtils.isEmpty(lockId)) throw new IllegalArgumentException("Missing input argument LockID!");
		String pid = getIntent().getStringExtra("PersonID");
		// PersonID only has to be non-null, so an empty string passes, unlike LockID and
		// PersonName, which must be non-empty.
		if(pid == null) throw new IllegalArgumentException("Missing input argument PersonID!");
		String name = getIntent().getStringExtra("PersonName");
		if(TextUtils.isEmpty(name)) throw new IllegalArgumentException("Missing input argument PersonName!");
		// -1 is the default that marks a missing KeyType, so a key type of -1 is rejected.
		byte type = getIntent().getByteExtra("KeyType", (byte) -1);
		if(type == (byte) -1) throw new IllegalArgumentException("Missing input argument KeyType!");
		chosenKeys = (List) getIntent().getSerializableExtra("ChosenKeys");
		if(chosenKeys == null) throw new IllegalArgumentException("Missing input argument ChosenKeys!");
		selectedKeys = new ArrayList(chosenKeys);
		selectedOwners = new ArrayList();
		setContentView(R.layout.activity_kds_lock_key_choice);
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(AppUtils.getString(R.string.lock_key_choice_title_tmpl, KdsLockKey.printType(type)));

		// Forwards the checked extras to the fragment under the same keys.
		Bundle bundle = new Bundle();
		bundle.putString("PersonID", pid);
		bundle.putString("PersonName", name);
		bundle.putString("LockID", lockId);
		bundle.putByte("KeyType", type);
		bundle.putSerializable("ChosenKeys", (Serializable) chosenKeys);
		KdsLockKeyChoiceFragment fragment = new KdsLockKeyChoiceFragment();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.lyt_lock_device, fragment).commit();
		Button confirmButton = findViewById(R.id.btn_lock_key_choice_confirm);
		confirmButton.setOnClickListener(new KeyChoiceConfirmClickListener(this));
	}

	@Override
	public final void onKeyUnassign(KeyChoice choice, String pid, String oid){
		choice.toString();
		TextUtils.isEmpty(oid);
		FamilyKey key = new FamilyKey(choice, pid);
		// List.remove deletes the first element equal to the new key, or nothing if none matches.
		chosenKeys.remove(key);
		if(!TextUtils.isEmpty(oid)){
			FamilyKeyOwner owner = new FamilyKeyOwner(choice, pid, oid);
			selectedOwners.remove(owner);
		}
		getChoiceAdapter().notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	/**
	 * Valid only once the fragment transaction from initViews has run; before that,
	 * findFragmentById returns null.
	 */
	public final KdsLockKeyChoiceAdapter getChoiceAdapter(){
		return ((KdsLockKeyChoiceFragment) getSupportFragmentManager().findFragmentById(R.id.lyt_lock_device)).adapter;
	}

	@Override
	public final void onKeyAssign(KeyChoice choice, String pid, String oid){
		choice.toString();
		TextUtils.isEmpty(oid);
		FamilyKey key = new FamilyKey(choice, pid);
		// A key already present returns early, so a repeated assign adds no owner and refreshes
		// neither the list nor the menu.
		if(chosenKeys.contains(key)) return;
		chosenKeys.add(key);
		if(!TextUtils.isEmpty(oid)){
			FamilyKeyOwner owner = new FamilyKeyOwner(choice, pid, oid);
			selectedOwners.add(owner);
		}
		getChoiceAdapter().notifyDataSetChanged();
		// Makes onPrepareOptionsMenu run again so the counter reflects the new size.
		invalidateOptionsMenu();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_counts, menu);
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu){
		MenuItem choice = menu.findItem(R.id.menu_item_counts);
		// chosenKeys is null only before initViews assigns it, and the counter is hidden then;
		// with three chosen keys, the template is filled with 3.
		if(chosenKeys != null){
			int count = chosenKeys.size();
			choice.setTitle(AppUtils.getString(R.string.lock_key_choice_counts_tmpl, count));
			choice.setVisible(true);
		}else choice.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

}
