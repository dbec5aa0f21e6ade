/*
 * Builds the JSON body of an ad request from device, application and session data, and hands the
 * count of missed impressions over to it.
 */
package com.sydalix.sdk.android.videoad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Communication {

	//Builds the JSON ad request; the available impressions counted so far go with it and start again
	public static JSONObject createRequest(DeviceInfo deviceInfo, UserInfo userInfo, SydalixAd.Placement placement){

		JSONObject request = new JSONObject();

		try {

			JSONObject device = new JSONObject();
			device.put("package", deviceInfo._PackageName);
			device.put("os", "Android " + deviceInfo._OSVersion);
			device.put("brand", deviceInfo._Brand);
			device.put("model", deviceInfo._Model);
			device.put("language", deviceInfo._Language);

			request.put("appId", deviceInfo._ContextualInfo._AppID);
			request.put("publisherId", deviceInfo._ContextualInfo._PublisherID);
			// The category list is copied into a JSON array, so an empty list sends [].
			request.put("categories", new JSONArray(deviceInfo._ContextualInfo.category));
			request.put("placement", placement.name());
			request.put("device", device);
			request.put("sdkVersion", SydalixAdPrepare.getSDKVersion());
			request.put("previousSessionId", SydalixAdPrepare.getPreviousSessionID());
			// The counter is sent once and then reset. With 1 counted, this request carries 1 and
			// the next carries 0, as InterstitialJobsTest expects.
			request.put("availableImpressions", SydalixAd._AvailableImpressions);
			SydalixAd._AvailableImpressions = 0;

		} catch (JSONException e) {
			// Wrapped as an unchecked exception so that callers need no catch.
			throw new IllegalStateException(e);
		}

		return request;

	} //createRequest

} //class Communication
