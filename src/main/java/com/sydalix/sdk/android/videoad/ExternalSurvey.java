package com.sydalix.sdk.android.videoad;

import android.graphics.Bitmap;

//A survey shown with an ad, with its image
public class ExternalSurvey {

	String _ImageURL;
	/**
	 * Null until setImage is called; the constructor sets only the URL.
	 */
	Bitmap _Image;

	ExternalSurvey(String imageUrl){
		_ImageURL = imageUrl;
	} //ExternalSurvey

	public String getImageURL(){
		return _ImageURL;
	} //getImageURL

	public void setImage(Bitmap image){
		_Image = image;
	} //setImage

} //class ExternalSurvey
