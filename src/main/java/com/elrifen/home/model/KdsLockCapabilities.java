/*
 * Maps the keys of the lock's capability JSON to typed Capability fields. Some keys are renamed in
 * the getters: "RFID" is read as the access card, "leavemode" as away mode and "aislemode" as
 * corridor mode. No setters appear here, so the fields are filled only by deserialization.
 */
package com.elrifen.home.model;

import com.google.gson.annotations.SerializedName;

public class KdsLockCapabilities extends Capabilities {
	private static final long serialVersionUID = 6678271109276133937L;

	@SerializedName("fingerprint")
	private Capability<Object> fingerprint;
	/**
	 * Exposed through getAccessCard, not a getter named after RFID.
	 */
	@SerializedName("RFID")
	private Capability<Object> rfid;
	/**
	 * Numeric capabilities are held as Double, the two presence-style ones (fingerprint, RFID) and
	 * autounlock as Object, and language as String.
	 */
	@SerializedName("autolock")
	private Capability<Double> autoLock;
	@SerializedName("insidelock")
	private Capability<Double> insideLock;
	@SerializedName("autounlock")
	private Capability<Object> autoUnlock;
	/**
	 * Read through getAwayMode.
	 */
	@SerializedName("leavemode")
	private Capability<Double> awayMode;
	@SerializedName("maxaccesscard")
	private Capability<Double> maxaccesscard;
	@SerializedName("maxfingerprint")
	private Capability<Double> maxfingerprint;
	@SerializedName("maxpinkey")
	private Capability<Double> maxpinkey;
	@SerializedName("maxschedule")
	private Capability<Double> maxschedule;
	@SerializedName("doorsensor")
	private Capability<Double> doorsensor;
	@SerializedName("language")
	private Capability<String> language;
	/**
	 * Read through getCorridorMode.
	 */
	@SerializedName("aislemode")
	private Capability<Double> corridor;
	@SerializedName("voice")
	private Capability<Double> voice;

	public Capability<Object> getAccessCard() {
		return rfid;
	}

	public Capability<Double> getAutoLock() {
		return autoLock;
	}

	public Capability<Object> getAutoUnlock() {
		return autoUnlock;
	}

	public Capability<Double> getAwayMode() {
		return awayMode;
	}

	public Capability<Double> getCorridorMode() {
		return corridor;
	}

	public Capability<Double> getDoorsensor() {
		return doorsensor;
	}

	public Capability<Object> getFingerprint() {
		return fingerprint;
	}

	public Capability<Double> getInsideLock() {
		return insideLock;
	}

	public Capability<String> getLanguage() {
		return language;
	}

	public Capability<Double> getMaxAccessCard() {
		return maxaccesscard;
	}

	public Capability<Double> getMaxFingerprint() {
		return maxfingerprint;
	}

	public Capability<Double> getMaxPinKey() {
		return maxpinkey;
	}

	public Capability<Double> getMaxSchedule() {
		return maxschedule;
	}

	public Capability<Double> getVoice() {
		return voice;
	}
}
