/*
 * Builds one MemberDevice for each qualifying door lock known to DeviceManagerFacade, either empty
 * for a new member or filled with an existing member's keys. It also offers lookup by device id
 * and a flat list of all PIN, fingerprint and card keys.
 */
package com.elrifen.home.ui.family;

import android.content.Context;

import com.elrifen.home.model.FamilyKey;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.model.KdsLock;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.data.DeviceManagerFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class MemberDeviceSet extends ArrayList<MemberDevice> {

	private static final long serialVersionUID = 868155915193693093L;

	public MemberDeviceSet(Context context) {
		super();
		populate(context, MemberDevice.MODE_CREATE, new ArrayList<>(), new ArrayList<>(),
			new ArrayList<>(), new ArrayList<>());
	}

	public final void populate(Context context, int mode, List<SharedKey> sharedKeys, List<FamilyKey> pinKeys,
						  List<FamilyKey> fingerprints, List<FamilyKey> accessCards) {
		// 得到所有的设备
		Collection<KdsLock> devices = DeviceManagerFacade.getInstance().getDoorLocks();
		for (KdsLock device : devices) {
			// Only locks whose detail flag is 2 get an entry; all others are skipped.
			if (device.getDetailFlag() != 2) {
				continue;
			}

			MemberDevice memberDevice = new MemberDevice(mode, device);
			memberDevice.init(context, sharedKeys, pinKeys, fingerprints, accessCards);
			this.add(memberDevice);
		}
	}

	public MemberDeviceSet(Context context, FamilyMember member) {
		super();
		// The results of pickKeys(0), pickKeys(4) and pickKeys(3) fill the PIN, fingerprint and
		// access-card parameters, in that order.
		populate(context, MemberDevice.MODE_NORMAL, member.getSharedKeys(), member.pickKeys(0),
			member.pickKeys(4), member.pickKeys(3));
	}

	public MemberDevice getDevice(String deviceId) {
		for (MemberDevice device : this) {
			// Returns the first device whose id matches, or null when none does.
			if (device.getDevice().getDid().equals(deviceId)) {
				return device;
			}
		}

		return null;
	}

	public List<FamilyKey> getKeys() {
		ArrayList<FamilyKey> keys = new ArrayList<>();
		for (MemberDevice device : this) {
			// Keys are added device by device, each as PIN keys, then fingerprints, then cards;
			// shared keys are not included.
			keys.addAll(device.getPinKeys());
			keys.addAll(device.getFingerprints());
			keys.addAll(device.getAccessCards());
		}

		return keys;
	}
}
