package com.sydalix.sdk.android.videoad;

import org.json.JSONException;
import org.json.JSONObject;

//One video ad of a request
public class Ad {

	Request _Request;
	String _URL; //Where the video is downloaded from
	long _AdSize; //Size of the video in bytes
	boolean _FromCache;
	ExternalSurvey _ExternalSurvey;

	/**
	 * Throws JSONException when "url" or "size" is missing. The survey is optional, but when it is
	 * present it must have "imageUrl".
	 */
	Ad(Request request, JSONObject json) throws JSONException {
		_Request = request;
		_URL = json.getString("url");
		_AdSize = json.getLong("size");
		JSONObject survey = json.optJSONObject("survey");
		if (survey != null)
			_ExternalSurvey = new ExternalSurvey(survey.getString("imageUrl"));
	} //Ad

	public String getURL(){
		return _URL;
	} //getURL

	public long getAdSize(){
		return _AdSize;
	} //getAdSize

	public Request getRequest(){
		return _Request;
	} //getRequest

	public void setFromCache(boolean fromCache){
		_FromCache = fromCache;
	} //setFromCache

	//Returns the survey shown with the ad, or null when it has none
	public ExternalSurvey getExternalSurvey(){
		return _ExternalSurvey;
	} //getExternalSurvey

} //class Ad
