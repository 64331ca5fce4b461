/*
 * Builds JSON request bodies that describe devices for the device-info server. fetchDeviceInfos
 * posts per-device detail requests asynchronously. The static buildDeviceStatusArray turns a tree
 * of status requests into nested JSON arrays for callers to place in their own bodies. The base
 * URL is a static field shared by all instances and set through setBaseUrl.
 */
package com.elrifen.jni.cloudapi;

import com.elrifen.home.model.DeviceDetailRequest;
import com.elrifen.home.model.DeviceInfosBean;
import com.elrifen.home.model.DeviceStatusRequest;
import com.elrifen.jni.callback3.ResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoApi extends ApiClient {

    public volatile static DeviceInfoApi instance;
    public static DeviceInfoApi getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoApi.class) {
                if (instance == null)
                    instance = new DeviceInfoApi();
            }
        }
        return instance;
    }

    public static String baseUrl;

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void fetchDeviceInfos(List<DeviceDetailRequest> detailRequests, ResponseHandler<DeviceInfosBean> handler) {
        JSONObject reqBody = new JSONObject();
        try {
            JSONArray devices = new JSONArray();
            // One try wraps the whole loop, so a JSONException on any device stops the loop and
            // leaves "devices" unset, yet the body is still posted.
            for (DeviceDetailRequest deviceRequest : detailRequests) {
                JSONObject device = new JSONObject();
                device.put("deviceId", deviceRequest.getDeviceID());
                device.put("deviceType", deviceRequest.getType());
                device.put("deviceMode", deviceRequest.getModel());
                device.put("scopes", new JSONArray(deviceRequest.getScopes()));
                device.put("isShare", deviceRequest.isShare());
                devices.put(device);
            }
            reqBody.put("devices", devices);
        } catch (JSONException ignored) {}
        postAsync("/v1/fetch-infos", reqBody, handler);
    }

    /**
     * Recursive: each entry's subDevices list is converted the same way. A null or empty list
     * returns null, and JSONObject.put with a null value removes the key, so leaf entries carry no
     * "subDevices" field. For example, device A with one child B that has no children yields
     * [{deviceId:A, deviceType:…, subDevices:[{deviceId:B, deviceType:…}]}].
     */
    public static JSONArray buildDeviceStatusArray(List<DeviceStatusRequest> subDevices) {
        if (subDevices == null || subDevices.size() == 0)
            return null;
        JSONArray jsonArray = new JSONArray();
        JSONObject tempJo;
        for (DeviceStatusRequest detailRequest : subDevices) {
            try {
                tempJo = new JSONObject();
                tempJo.put("deviceId", detailRequest.getDeviceID());
                tempJo.put("deviceType", detailRequest.getDeviceType().toValue());
                tempJo.put("subDevices", buildDeviceStatusArray(detailRequest.getSubDevices()));
                jsonArray.put(tempJo);
            } catch (Exception ignored) {}
        }
        return jsonArray;
    }

}
