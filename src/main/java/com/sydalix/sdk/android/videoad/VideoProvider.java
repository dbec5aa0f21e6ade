package com.sydalix.sdk.android.videoad;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

//Lets the player that ShowAd opens read the downloaded video, which is private to this app
public class VideoProvider extends ContentProvider {

	@Override
	public boolean onCreate(){
		// Nothing to set up; returning true reports that the provider loaded.
		return true;
	} //onCreate

	//Opens the current video, read only, whatever the name in the uri
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The uri's name is ignored, so a player holding an older uri gets the latest download.
		String filePath = SydalixAdPrepare.getFilePath();
		if (filePath == null)
			throw new FileNotFoundException("No downloaded ad");
		return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
	} //openFile

	@Override
	public String getType(Uri uri){
		return "video/*";
	} //getType

	/**
	 * Read-only provider: queries give null and writes change nothing.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return null;
	} //query

	@Override
	public Uri insert(Uri uri, ContentValues values){
		return null;
	} //insert

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		return 0;
	} //delete

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		return 0;
	} //update

} //class VideoProvider
