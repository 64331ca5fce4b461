/*
 * Holds one door lock as the server describes it, filled by Gson from the keys given in
 * @SerializedName, plus a local alias field marked @Expose(serialize = false, deserialize =
 * false). A bean starts in one of two ways: bare, or from a DeviceBean with an optional
 * DeviceGeneralBean. A third constructor builds it from a device ID, MAC, model and extension
 * JSON. setDetails later copies every server field from a fetched bean into this one and sets the
 * details flag to 2. Equality follows the server _id or the device ID, and showIcon picks a
 * drawable from the two model strings.
 */
package com.elrifen.home.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrifen.jni.util.ModelImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KdsLockBean extends AbstractDevice<KdsLockBean> implements Serializable {
	private static final long serialVersionUID = 1750271289635114138L;
	
	@SerializedName("_id")
	private String did;
	@SerializedName("deviceid")
	private String deviceID;
	@SerializedName("xsn")
	private String xsn;
	@SerializedName("mac")
	private String mac;
	@SerializedName("mode")
	private String model;
	@SerializedName("imode")
	private String developModel;
	@SerializedName("umode")
	private String updateModel;
	@SerializedName("type")
	private int type;
	@SerializedName("vendor")
	private String vendor;
	@SerializedName("createAt")
	private String createTime;
	@SerializedName("updateAt")
	private String updateTime;
	/**
	 * Nested beans of the same shape under "subs". setDetails takes over the detail's list
	 * reference as it is, so both beans share one list.
	 */
	@SerializedName("subs")
	private List<KdsLockBean> devices; 

	/**
	 * Kept as raw JSON. Callers read it through getExtValue, and the "ability" object through
	 * getCapsValue.
	 */
	@SerializedName("extend")
	private JsonObject ext;
	@SerializedName("ability")
	private JsonObject capabilities;

	// Local usage
	@Expose(serialize = false, deserialize = false)
	private String alias;
	
	public KdsLockBean(final int id, final boolean isLoaded) {
		super(id, isLoaded);
	}
	
	/**
	 * device must be non-null because it is dereferenced. When deviceGeneral is null, model and
	 * vendor become empty strings and type falls back to the door-lock value.
	 */
	public KdsLockBean(final int id, final boolean isLoaded, final DeviceBean device, final DeviceGeneralBean deviceGeneral) {
		super(id, isLoaded);
		this.deviceID = device.getDeviceID();
		this.mac = device.getMac();
		this.alias = device.getAlias();
		this.model = deviceGeneral == null? "" : deviceGeneral.getModel();
		this.type = deviceGeneral == null? DeviceType.DOOR_LOCK.toValue() : deviceGeneral.getTypeValue();
		this.vendor = deviceGeneral == null? "" : deviceGeneral.getVendor();
	}
	
	/**
	 * Builds a bean already marked detailed (flag 2), with no capabilities. It passes id 1 and
	 * isLoaded false to the superclass.
	 */
	public KdsLockBean(final String deviceID, final String mac, final String model, final JsonObject jsonObj) {
		super(1, false);
		setDetailFlag(2);
		this.deviceID = deviceID;
		this.mac = mac;
		this.model = model;
		this.ext = jsonObj;
		this.capabilities = null;
	}

	/**
	 * Identity is the server "_id" when both sides have one, otherwise the device ID; a null
	 * deviceID on this side with no did is never equal. hashCode is the device ID's: beans
	 * with the same "_id" are one lock, with one device ID.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof KdsLockBean) {
			KdsLockBean d = (KdsLockBean) object;
			String didT;
			String didO;
			// The _id is used only when both sides have a non-empty one. If either side lacks it,
			// device IDs are compared, e.g. did "x" against an empty did compares deviceIDs.
			if(!TextUtils.isEmpty(this.did) && !TextUtils.isEmpty(d.getDid())){
				didT = this.did;
				didO = d.getDid();
			}else{
				didT = this.deviceID;
				didO = d.getDeviceID();
			}
			return didT != null && didT.equals(didO);
		}
		// Objects of other classes go to the superclass's equality.
		return super.equals(object);
	}

	@Override
	public int hashCode() {
		return deviceID == null ? 0 : deviceID.hashCode();
	}
	
	@Override
	public boolean fetchDetails() {
		// Returns false and does no fetching itself; details arrive through setDetails instead.
		return false;
	}

	public String getAlias() {
		return alias;
	}

	public JsonObject getCapsValue() {
		return this.capabilities;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDevelopModel() {
		return developModel;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public List<KdsLockBean> getDevices() {
		return devices;
	}

	public String getDid() {
		return did;
	}

	public JsonObject getExtValue() {
		return this.ext;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Converts the raw int through DeviceType.valueFrom on every call.
	 */
	public DeviceType getType() {
		return DeviceType.valueFrom(this.type);
	}

	public String getUpdateModel() {
		return updateModel;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getVendor() {
		return vendor;
	}

	public String getXsn() {
		return xsn;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDid(String did) {
		this.did = did;
	}

	@Override
	public void setDetails(KdsLockBean detail) {
		// Sets the flag before copying. Every server field is overwritten, including did, but the
		// local alias is kept.
		setDetailFlag(2);
		this.did = detail.did;
		this.deviceID = detail.deviceID;
		this.xsn = detail.xsn;
		this.mac = detail.mac;
		this.model = detail.model;
		this.developModel = detail.developModel;
		this.updateModel = detail.updateModel;
		this.type = detail.type;
		this.vendor = detail.vendor;
		this.createTime = detail.createTime;
		this.updateTime = detail.updateTime;

		this.devices = detail.devices;

		this.ext = detail.ext;
		this.capabilities = detail.capabilities;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Drawable showIcon() {
		// The loader gets developModel first and model second.
		return ModelImageLoader.loadDrawable(this.developModel, this.model);
	}
}
