/*
 * Pairs one lock with the part of a member's shared keys, PIN keys, fingerprints and access cards
 * that belong to that lock, plus a list adapter for each part. init filters each input list by the
 * lock's device id and builds an adapter over each filtered list. The getters, the pick methods
 * and the rebuild methods then work on those per-lock lists. setMode copies the mode onto all four
 * adapters, so it needs init to have run first.
 */
package com.elrifen.home.ui.family;

import android.content.Context;
import android.text.TextUtils;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.KdsLockKey;
import com.elrifen.home.model.SharedKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class MemberDevice implements Serializable {

	private static final long serialVersionUID = 4135642905964915843L;

	/**
	 * Mode values taken by the constructor and setMode; MemberDeviceSet uses CREATE for a new
	 * member and NORMAL for an existing one.
	 */
	static final int MODE_CREATE = 1;

	static final int MODE_NORMAL = 2;

	static final int MODE_EDIT = 3;

	private final KdsLock device;

	/**
	 * These lists are final and are cleared and refilled in place by the rebuild methods, so the
	 * objects returned by the getters and passed to the adapters stay the same.
	 */
	private final List<SharedKey> sharedKeys;

	private final List<FamilyKey> pinKeys;

	private final List<FamilyKey> fingerprints;

	private final List<FamilyKey> accessCards;

	/**
	 * All four adapters stay null until init runs.
	 */
	private SharedKeyAdapter sharedKeyAdapter;

	private MemberKeyAdapter pinKeyAdapter;

	private MemberKeyAdapter fingerprintAdapter;

	private MemberKeyAdapter accessCardAdapter;

	private int mode;

	public MemberDevice(int mode, KdsLock device) {
		super();
		this.mode = mode;
		this.device = device;
		this.sharedKeys = new ArrayList<>();
		this.pinKeys = new ArrayList<>();
		this.fingerprints = new ArrayList<>();
		this.accessCards = new ArrayList<>();
	}

	public MemberKeyAdapter getAccessCardAdapter() {
		return accessCardAdapter;
	}

	public List<FamilyKey> getAccessCards() {
		return accessCards;
	}

	public KdsLock getDevice() {
		return device;
	}

	public MemberKeyAdapter getFingerprintAdapter() {
		return fingerprintAdapter;
	}

	public List<FamilyKey> getFingerprints() {
		return fingerprints;
	}

	public int getMode() {
		return mode;
	}

	public MemberKeyAdapter getPinKeyAdapter() {
		return pinKeyAdapter;
	}

	public List<FamilyKey> getPinKeys() {
		return pinKeys;
	}

	public SharedKeyAdapter getSharedKeyAdapter() {
		return sharedKeyAdapter;
	}

	public List<SharedKey> getSharedKeys() {
		return sharedKeys;
	}

	/**
	 * Each list is filtered before its adapter is created, so every adapter is built over the
	 * already rebuilt per-lock list.
	 */
	public void init(Context context, List<SharedKey> sharedKeys, List<FamilyKey> pinKeys,
					 List<FamilyKey> fingerprints, List<FamilyKey> accessCards) {
		rebuildSharedKeys(sharedKeys);
		device.getType();
		this.sharedKeyAdapter = new SharedKeyAdapter(context, this.sharedKeys);

		rebuildPinKeys(pinKeys);
		this.pinKeyAdapter = new MemberKeyAdapter(context, this.pinKeys, device.getType());

		rebuildFingerprints(fingerprints);
		this.fingerprintAdapter = new MemberKeyAdapter(context, this.fingerprints, device.getType());

		rebuildAccessCards(accessCards);
		this.accessCardAdapter = new MemberKeyAdapter(context, this.accessCards, device.getType());
	}

	/**
	 * Linear search that returns the first card equal to lockKey, or null when none matches or the
	 * list is empty.
	 */
	public FamilyKey pickAccessCard(KdsLockKey lockKey) {
		for (FamilyKey key : accessCards) {
			if (key.equals(lockKey)) {
				return key;
			}
		}

		return null;
	}

	public FamilyKey pickFingerprint(KdsLockKey lockKey) {
		for (FamilyKey key : fingerprints) {
			if (key.equals(lockKey)) {
				return key;
			}
		}

		return null;
	}

	public FamilyKey pickPinKey(KdsLockKey lockKey) {
		for (FamilyKey key : pinKeys) {
			if (key.equals(lockKey)) {
				return key;
			}
		}

		return null;
	}

	public void rebuildAccessCards(List<FamilyKey> accessCards) {
		this.accessCards.clear();
		for (FamilyKey key : accessCards) {
			// A key is kept only when its device id equals this lock's; for example, key "A" on
			// lock "A" is kept and key "B" is dropped. TextUtils.equals also counts two null ids
			// as equal.
			if (TextUtils.equals(key.getDid(), device.getDid())) {
				this.accessCards.add(key);
			}
		}
	}

	public void rebuildFingerprints(List<FamilyKey> fingerprints) {
		this.fingerprints.clear();
		for (FamilyKey key : fingerprints) {
			if (TextUtils.equals(key.getDid(), device.getDid())) {
				this.fingerprints.add(key);
			}
		}
	}

	public void rebuildPinKeys(List<FamilyKey> pinKeys) {
		this.pinKeys.clear();
		for (FamilyKey key : pinKeys) {
			if (TextUtils.equals(key.getDid(), device.getDid())) {
				this.pinKeys.add(key);
			}
		}
	}

	public void rebuildSharedKeys(List<SharedKey> sharedKeys) {
		this.sharedKeys.clear();
		for (SharedKey key : sharedKeys) {
			if (TextUtils.equals(key.getDid(), device.getDid())) {
				this.sharedKeys.add(key);
			}
		}
	}

	/**
	 * Needs init to have run, because the adapters are assigned only there; calling it earlier
	 * throws a NullPointerException.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		sharedKeyAdapter.mode = mode;
		pinKeyAdapter.mode = mode;
		fingerprintAdapter.mode = mode;
		accessCardAdapter.mode = mode;
	}
}
