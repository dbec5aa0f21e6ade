package com.sydalix.sdk.android.videoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class SydalixAdPrepare extends AsyncTask <String, Void, Void> {

	/**
	 * These statics outlive each task, so every SydalixAdPrepare shares one request, ad and file
	 * path. The next task continues from the ad the previous one mounted.
	 */
	static Request _Request; //Current Request
	static String _FilePath; //File Path of the current downloaded video
	static Ad _Ad; //Current Ad
	static int _PreviousSessionID; //SessionID from the last request
	
	int _ReturnCode = 0; //Contains the video download result or HTTP request result
	SydalixAd.Listener _OnDownloadComplete = null;
	
	boolean _IsLocalAd = false;
	
	DeviceInfo _DeviceInfo; //Contains information about the current device and application
	UserInfo _UserInfo; //Contains user specific information
	
	Context _Context; //Application context (used to access application file system)
	SydalixAd.Placement _Placement; //The desired placement for the video ad
	JSONObject _JSONRequest; //Video Ad Request to send over HTTP. JSON formatted.
	
	public SydalixAdPrepare(Context context, DeviceInfo deviceInfo, UserInfo userInfo, SydalixAd.Placement placement, SydalixAd.Listener onDownloadComplete){
		
		_DeviceInfo = deviceInfo;
		_UserInfo = userInfo;
		_Context = context;
		_OnDownloadComplete = onDownloadComplete;
		_Placement = placement;
	
		//Get the JSON formatted request for the video ad
		_JSONRequest = Communication.createRequest(_DeviceInfo, _UserInfo, _Placement);
		
	} //public SydalixAdPrepare
	
	/**
	 * Errors are swallowed and reported only as false, so callers see no exception from a broken
	 * stream.
	 */
	private boolean download (InputStream in, OutputStream output){
		
		try {
			
			int len;
			byte[] buffer = new byte[1024];
			
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			} //while already eaten
			
			return true;
			
		} catch (Exception e) {
			return false;
		}
		
	} //download
	
	/**
	 * Throttled copy. maxBytesMS is both the buffer size and the byte budget per second. For
	 * example, with 65536, if 65536 bytes arrive after 300 ms, the thread sleeps 700 ms. Zero or a
	 * negative value falls back to the unthrottled copy.
	 */
	private boolean download (InputStream in, OutputStream output, int maxBytesMS){
		
		if (maxBytesMS <= 0)
			return download (in, output);
		
		try {
			
			int len;
			int total = 0;
			long lastCheck = getTimeMS();
			byte[] buffer = new byte[maxBytesMS];
		       
			while ((len = in.read(buffer)) > 0) {
				
				total += len;
				output.write(buffer, 0, len);
				
				if (total >= maxBytesMS){
					
					long _Now = getTimeMS();
					long _Diff = _Now - lastCheck;
					
					if (_Diff < 1000){
						Thread.sleep(1000 - _Diff); //Wait a full second minus how much time has passed
					} //if
					
					// Keep the overshoot past the budget so it counts against the next second
					// rather than being dropped.
					total = total - maxBytesMS;
					lastCheck = _Now;
					
				} //if maxBytesMs reached
				
			} //while already eaten
			
			return true;
			
		} catch (Exception e) {}
		
		return false;
		
	} //download
	
	//Downloads ad image resource
	private Bitmap downloadImage (String url){
		
		Bitmap image = null;
		
		try {
			
			URL imageUrl = new URL(url);
	        URLConnection urlc = imageUrl.openConnection();
	        urlc.setReadTimeout(18000 /* milliseconds */);
	        urlc.setConnectTimeout(5000 /* milliseconds */);
	        ByteArrayOutputStream output  = new ByteArrayOutputStream();
	        InputStream in = urlc.getInputStream();
	        
	        download(in, output);
	        
	        byte[] byteImage = output.toByteArray();
	        
	    	// decodeByteArray returns null for data it cannot decode, so callers must handle a
	    	// null image.
	    	image = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
	    	output.close();
	    	in.close();
	        
		} catch (Exception e){
			Log.v("sydalix", "Error Downloading Image: ", e);
		}
		
		return image;
		
	} //downloadImage
	
	//returns true if download is successful
	private boolean downloadVideo (String localPath, String url, String file){
		
        InputStream in = null;
        OutputStream output = null;
		
		try {
			
    		Log.v("sydalix","Downloading Video: " + _Ad.getURL());
    		
    		//Update file path
    		_FilePath = localPath;
    		
    		long _DownloadStartTimeMS = getTimeMS();
    		
    		output = _Context.openFileOutput(file, Context.MODE_PRIVATE);
        	
        	URL videoURL = new URL(_Ad.getURL());
	        URLConnection urlc = videoURL.openConnection();
	        urlc.setReadTimeout(18000 /* milliseconds */);
	        urlc.setConnectTimeout(5000 /* milliseconds */);
	        in = urlc.getInputStream();
	        
	        //Eat the huge buffer
	        download(in, output);
	        output.flush();
	        output.close();
	        in.close();
	        
	        //Streams are closed, nothing left to release
	        in = null;
	        output = null;
	        
	        long _DownloadStopTimeMS = getTimeMS();
        	
        	Log.v("sydalix","Video Download Duration MS: " + (_DownloadStopTimeMS - _DownloadStartTimeMS));
        	
        	//Check file size
        	File checkFile = new File( _Context.getFilesDir().getAbsolutePath() + File.separatorChar + file );
        	// The download result is not checked; a short or failed copy shows up here as a length
        	// that differs from the ad size.
        	if (checkFile.length() != _Ad.getAdSize()){
        		Log.v("sydalix","Error: Downloaded File is not the correct size. Download Size: " + checkFile.length() + ". Expected: " + _Ad.getAdSize() + ".");
        		
        		// Return codes reaching the listener are 1 for success, 204 for an empty response,
        		// and 500 for any failure.
        		setReturnCode(500);
        		return false;
        	} //if
        	
        	setReturnCode(1);
        	return true;
        	
		} catch (IOException e) {
			Log.v("sydalix","IOException in downloadVideo", e);
			setReturnCode(500);
		} catch (Exception e) {
			Log.v("sydalix","Exception in downloadVideo", e);
			setReturnCode(500);
		}  finally {
			
			if (in != null){
				try {
					in.close();
				} catch (Exception e){
					Log.v("sydalix","downloadVideo - Error closing input stream", e);
				}
			} //if
			
			if (output != null){
				try {
					output.flush();
					output.close();
				} catch (Exception e){
					Log.v("sydalix","downloadVideo - Error closing output stream", e);
				}
			} //if
			
		}
		
		return false;
		
	} //downloadVideo
	
	//Returns the current ad associated with the request
	public static Ad getAd (){
		return _Ad;
	} //getAd

	//Returns the active network type
	private String getConnectionType(){
		
	   ConnectivityManager connectivityManager = (ConnectivityManager) _Context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    if (activeNetInfo != null && activeNetInfo.getTypeName() != null){
	    	// Maps the type name "WIFI" to "wifi" and "MOBILE" to "cellular". Any other name is
	    	// lowercased, and no active network gives "".
	    	if (0 == activeNetInfo.getTypeName().compareToIgnoreCase("WIFI"))
	    		return "wifi";
	    	if (0 == activeNetInfo.getTypeName().compareToIgnoreCase("MOBILE"))
	    		return "cellular";
	    	if (activeNetInfo.getTypeName() != null)
	    		return activeNetInfo.getTypeName().toLowerCase();
	    } //if not null
		
		return "";
		
	}
	
	//Returns the file path of the current video
	public static String getFilePath (){
		return _FilePath;
	} //getFilePath
	
	//Returns the session id of the last request
	public static int getPreviousSessionID(){
		return _PreviousSessionID;
	} //getPreviousSessionID
	
	//Returns the current request
	public static Request getRequest (){
		return _Request;
	} //getRequest
	
	public static String getSDKVersion()
	{
		return "2.2.2.10";
	} //getSDKVersion
	
	private long getTimeMS(){
		 // nanoTime is monotonic, so durations and throttle waits are unaffected by wall-clock
		 // changes.
		 return System.nanoTime() / 1000000l;		
	} //getTimeMS
	
	//Returns the HTTP request user agent string
	public static String getUserAgent(){
		
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		
		return "SydalixSDK v" + getSDKVersion() + " : " + brand + " : " + model + " : Android OS : " + android.os.Build.VERSION.RELEASE;
		
	} //getUserAgent
	
	//Activate the Ad
	private void mountAd (Ad ad){
		
		//Check cache for correct video
		Log.v("sydalix", "Mounting Ad. Session ID: " + ad.getRequest().getSessionID());
		
		_Ad = ad;
		
		//(1) Check the cache for correct video asset
		CacheInterface _CacheInterface = new CacheInterface(_Context, _Ad.getRequest().getServerDate());
		
		// Signature prefix plus the last path segment of the URL; for a URL ending in "/clip.mp4",
		// this is the prefix followed by "clip.mp4".
		String _File = CacheInterface.getSydalixSignature() + ad.getURL().substring(ad.getURL().lastIndexOf(File.separatorChar)+1); //include prefix in search
		
		// Null means no cached file with this name and the expected size was found.
		String _CachedFileName = _CacheInterface.findVideo(_File, _Ad.getAdSize());
		
		//Cached file was found
		if (_CachedFileName != null){
			
			Log.v("sydalix", "Retrieving Cached Video: " + ad.getURL());
			_FilePath = _CachedFileName;
			ad.setFromCache(true);
			
			Cache.updateVideo(_FilePath, ad); 
			setReturnCode(1);
			
		} else {
		
			//Build file / path for storage
			String fileLocation = _CacheInterface.getRootDirectory() + File.separatorChar + _File;
			
			//(2) Make sure there is space for the video
			_CacheInterface.requestSpace(ad.getAdSize());
			
			//(3) Download video
			if (downloadVideo(fileLocation, ad.getURL(), _File))
				Cache.addVideo(_FilePath, ad);
		
		} //else file needs to be downloaded
		
		//Download Survey Image
		if (_Ad.getExternalSurvey() != null){
			_Ad.getExternalSurvey().setImage(downloadImage(_Ad.getExternalSurvey().getImageURL()));
		}
		
		return;
		
	} //mountAd
	
	//Activate request
	private void mountRequest (Request request){
		
		//Refresh Request
		Log.v("sydalix", "Mounting request. Session ID: " + request.getSessionID());
		
		_Request = request;
		// The session id is remembered here so it survives once the request is later replaced or
		// cleared.
		_PreviousSessionID = _Request.getSessionID();
		
	} //mountRequest
	
	private void setReturnCode(int result){
		
		Log.v("sydalix", "Video Download Result: " + result);
		_ReturnCode = result;
		
	} //setReturnCode
	
	/**
	 * Updates the current ad request. Returns true if successful.
	 */
	private boolean updateRequest(String url) {
		
			try {
				
				URL _URL = new URL(url);
				String _Response = loadDataFromURL(_URL);
				
				// An empty body is treated as "no ad" (204), distinct from a failed request (null,
				// 500).
				if ("".equals(_Response)) {
					setReturnCode(204);
					return false;
				} //if
				
				if (_Response == null) {
					setReturnCode(500);
					return false;
				} //if
				
				Request _NewRequest = new Request ( _Response , false);
				
				mountRequest (_NewRequest);
				return true;
				
			} catch (MalformedURLException e) {
				Log.v("sydalix", "Error Parsing Request URL: ", e);				
			}
			
			setReturnCode(500);
			
			return false;
			
	} //updateRequest
	
	@Override
    public Void doInBackground(String... params) {
		
		// advanceAd runs before isDone, so the first call on a fresh request moves to its first
		// ad. An exhausted or missing request triggers a new fetch from params[0].
		boolean placementFound = true;
		
		//Check to see if any are left
		if (_Request == null)
			placementFound = false;
		else {
			
			//Advance to the next/first ad.
			_Request.advanceAd();
			
			//No ads left in the current request
			if (_Request.isDone())
				placementFound = false;
			
		} //else
		
		//Get new SDK request if next one unavailable.
		if (!placementFound){
			
			if (!updateRequest(params[0]))
				return null; //Things went wrong and can't continue
			
		} else { //if ad request already exists
			
			Log.v("sydalix", "Using next ad in request: " + _Request.getCurrentAdIndex());
			
		}
		
		//Download new Video from Ad if not available on disk.
		//this is done in background
		try {
			mountAd (_Request.getCurrentAd());
		} catch (Exception e){
			
			//FAIL SOFT.
			_Request = null;
			Log.v("sydalix", "Unable to mount ad.", e);
			setReturnCode(500);
			
		}
		
        return null;
		
	} //doInBackground
	
	/**
	 * Posts the JSON ad request to the given URL, handles error logging and returns the response,
	 * or null on failure
	 */
	public  String loadDataFromURL(URL url) {
		
		try{

			long _StartTime = getTimeMS();
			String _UserAgent = getUserAgent();
			String _ConnectionType = getConnectionType();
			
			Log.v("sydalix", "User Agent: " + _UserAgent);
			Log.v("sydalix", "Connection Type: " + _ConnectionType);
			
			HttpRequest request = new HttpRequest(url.toString(), _UserAgent, _JSONRequest.toString() );
			
			request.execute();
			
			long _TotalTime = getTimeMS() - _StartTime;
			Log.v("sydalix", "POST Duration MS: " + _TotalTime);
			
			
			return request.getResponse();
					

		} catch (MalformedURLException e){

			Log.v("sydalix", "Error Downloading Request, malformed URL: " + url.toString(), e);
			
		} catch (IOException e){
			Throwable cause = e.getCause();
			if(cause != null)
				Log.v("sydalix", "Error Downloading Request IO Exception: " + cause.toString(), e);
			else
				Log.v("sydalix", "Error Downloading Request IO Exception: ", e);
		} catch (Exception e){
			Throwable cause = e.getCause();
			if(cause != null)
				Log.v("sydalix", "Error Downloading Request: " + cause.toString(), e);
			else
				Log.v("sydalix", "Error Downloading Request: ", e);
		}
		
		return null;
		
	} //loadDataFromURL
	
	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
	    
		// Runs on the UI thread after doInBackground and hands the listener the last code set.
		if (_OnDownloadComplete != null)
			_OnDownloadComplete.onAdDownloaded(_ReturnCode);
	} //onPostExecute
	
} //class SydalixAdPrepare
