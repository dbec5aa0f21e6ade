package com.sydalix.sdk.android.videoad;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//An answer of the ad server: its session, its date and the ads to show in turn
public class Request {

	int _SessionID;
	Date _ServerDate;
	ArrayList<Ad> _Ads = new ArrayList<Ad>();
	int _CurrentAdIndex = 0; //A new request starts on its first ad

	/**
	 * A malformed answer is only logged. The request keeps whatever was parsed before the error,
	 * possibly no ads, and isDone is then true at once.
	 */
	public Request(String response, boolean isLocal){

		try {

			JSONObject json = new JSONObject(response);
			_SessionID = json.getInt("sessionId");
			// The server date is given in milliseconds since the epoch.
			_ServerDate = new Date(json.getLong("serverDate"));

			JSONArray ads = json.getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++)
				_Ads.add(new Ad(this, ads.getJSONObject(i)));

		} catch (JSONException e) {
			Log.v("sydalix", "Error Parsing Request: ", e);
		}

	} //public Request

	public void advanceAd(){
		_CurrentAdIndex++;
	} //advanceAd

	//True once every ad of the request has been taken
	public boolean isDone(){
		return _CurrentAdIndex >= _Ads.size();
	} //isDone

	public int getCurrentAdIndex(){
		return _CurrentAdIndex;
	} //getCurrentAdIndex

	/**
	 * Throws IndexOutOfBoundsException once isDone is true, so check isDone first.
	 */
	public Ad getCurrentAd(){
		return _Ads.get(_CurrentAdIndex);
	} //getCurrentAd

	public int getSessionID(){
		return _SessionID;
	} //getSessionID

	public Date getServerDate(){
		return _ServerDate;
	} //getServerDate

} //class Request
