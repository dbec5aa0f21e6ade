package com.sydalix.sdk.android.videoad;

import android.content.Context;

import java.util.Locale;

//Information about the current device and application, sent with the ad request
public class DeviceInfo {

	ContextualInfo _ContextualInfo;
	String _PackageName;
	String _OSVersion;
	String _Brand;
	String _Model;
	String _Language;

	public DeviceInfo(Context context, ContextualInfo contextualInfo){
		_ContextualInfo = contextualInfo;
		_PackageName = context.getPackageName();
		// The OS release string; the request sends it with "Android " in front.
		_OSVersion = android.os.Build.VERSION.RELEASE;
		_Brand = android.os.Build.BRAND;
		_Model = android.os.Build.MODEL;
		// Language of the default locale at construction, such as "en"; each DeviceInfo takes it
		// afresh.
		_Language = Locale.getDefault().getLanguage();
	} //public DeviceInfo

} //class DeviceInfo
