package com.sydalix.sdk.android.videoad;

//User specific information for the ad request; the application sets none yet
public class UserInfo {
} //class UserInfo
