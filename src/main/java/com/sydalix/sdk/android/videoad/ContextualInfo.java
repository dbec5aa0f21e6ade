package com.sydalix.sdk.android.videoad;

import java.util.ArrayList;
import java.util.List;

/**
 * Application information sent with each ad request, and the server the request goes to.
 */
public class ContextualInfo {

	/**
	 * Public and mutable; it goes out as the request's "categories" array.
	 */
	public List<String> category = new ArrayList<String>(); //Content categories of the application

	int _AppID;
	String _PublisherID;
	String _ServerURL; //Where ad requests are sent

	public ContextualInfo(int appId, String publisherId, String serverUrl){
		_AppID = appId;
		_PublisherID = publisherId;
		_ServerURL = serverUrl;
	} //public ContextualInfo

} //class ContextualInfo
