package com.sydalix.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Static entry points of the SDK. Initialize must run before DownloadAd, which takes the server
 * URL from the contextual info.
 */
public class SydalixAd {

	public interface Listener {
		void onAdDownloaded(int result);
	} //Listener

	public enum Placement {
		Default
	} //Placement

	static ContextualInfo _ContextualInfo; //Application information and the ad server URL
	static UserInfo _UserInfo = new UserInfo(); //Contains user specific information
	static int _AvailableImpressions; //Chances to show an ad that had none ready, since the last request

	public static void Initialize(Context context, ContextualInfo contextualInfo){
		_ContextualInfo = contextualInfo;
	} //Initialize

	public static void UpdateUserInfo(UserInfo userInfo){
		_UserInfo = userInfo;
	} //UpdateUserInfo

	public static String GetSDKVersion(){
		return SydalixAdPrepare.getSDKVersion();
	} //GetSDKVersion

	//Requests an ad and downloads its video in the background; the listener hears the result
	public static void DownloadAd(Context context, Listener listener, Placement placement){
		DeviceInfo deviceInfo = new DeviceInfo(context, _ContextualInfo);
		// Throws NullPointerException when Initialize has not been called.
		new SydalixAdPrepare(context, deviceInfo, _UserInfo, placement, listener).execute(_ContextualInfo._ServerURL);
	} //DownloadAd

	//Plays the downloaded video; its end comes back to the activity's onActivityResult with requestCode
	public static void ShowAd(Activity activity, int requestCode) throws InvalidAdException {
		String filePath = SydalixAdPrepare.getFilePath();
		// All three must hold: an ad was taken, its path is known, and the file is still on disk.
		if (SydalixAdPrepare.getAd() == null || filePath == null || !new File(filePath).isFile())
			throw new InvalidAdException("No downloaded ad to show");

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus ".sydalixvideo". VideoProvider serves the current
		// file whatever name the path carries.
		intent.setDataAndType(Uri.parse("content://" + activity.getPackageName() + ".sydalixvideo/" + new File(filePath).getName()), "video/*");
		// The player, possibly in another app, can read only through this grant, because the file
		// is private.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	} //ShowAd

	//Counts a chance to show an ad that had none ready; sent with the next ad request
	public static void RegisterAvailableImpression(Context context){
		_AvailableImpressions++;
	} //RegisterAvailableImpression

} //class SydalixAd
