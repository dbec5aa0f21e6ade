package com.sydalix.sdk.android.videoad;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

//The stored videos in the application's files directory
public class CacheInterface {

	/**
	 * 50 MiB, that is 52,428,800 bytes.
	 */
	static final long CACHE_SIZE_LIMIT = 50L * 1024 * 1024; //Bytes the stored videos may take together

	File _RootDirectory;

	public CacheInterface(Context context, Date serverDate){
		_RootDirectory = context.getFilesDir();
	} //public CacheInterface

	//File name prefix of the videos the SDK stores
	public static String getSydalixSignature(){
		return "sydalix_";
	} //getSydalixSignature

	public String getRootDirectory(){
		return _RootDirectory.getAbsolutePath();
	} //getRootDirectory

	//Returns the full path of an earlier download of that name and exact size, else null
	public String findVideo(String file, long size){
		File video = new File(_RootDirectory, file);
		// A file of another size counts as absent, so a partly written download is never reused.
		if (video.isFile() && video.length() == size)
			return video.getAbsolutePath();
		return null;
	} //findVideo

	//Deletes the least recently used videos until one of the given size fits under the limit
	public void requestSpace(long size){

		// Only files with the SDK prefix are counted or deleted; other files in the files
		// directory are left alone.
		File[] videos = _RootDirectory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(getSydalixSignature());
			}
		});
		// listFiles returns null when the directory can't be read; nothing is deleted then.
		if (videos == null)
			return;

		//Cache records each use as the file's modification time
		Arrays.sort(videos, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});

		long used = 0;
		for (File video : videos)
			used += video.length();

		// Example: with two 4096-byte videos and a request for the limit minus 6000, the total is
		// 2192 over the limit, so the oldest is deleted. The remaining 4096 fits, so the loop
		// stops. If nothing is left to delete, it simply ends.
		for (int i = 0; i < videos.length && used + size > CACHE_SIZE_LIMIT; i++){
			used -= videos[i].length();
			videos[i].delete();
		} //for oldest first

	} //requestSpace

} //class CacheInterface
