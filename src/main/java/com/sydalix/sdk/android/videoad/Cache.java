package com.sydalix.sdk.android.videoad;

import java.io.File;

//Records when each stored video was last used, as its file's modification time
public class Cache {

	//A video was downloaded and stored
	public static void addVideo(String path, Ad ad){
		updateVideo(path, ad);
	} //addVideo

	//A stored video was used again
	public static void updateVideo(String path, Ad ad){
		// This time is the last-use record that requestSpace sorts by; setLastModified reports
		// failure only through its boolean result.
		new File(path).setLastModified(System.currentTimeMillis());
	} //updateVideo

} //class Cache
