package com.sydalix.sdk.android.videoad;

//Thrown when there is no downloaded ad to show
public class InvalidAdException extends Exception {

	/**
	 * ShowAd throws this when there is no ad, no file path, or no file on disk.
	 */
	public InvalidAdException(String message){
		super(message);
	} //public InvalidAdException

} //class InvalidAdException
