package com.galvarex;

/**
 * The native game's way into Java: holds the running BaseActivity.
 */
public class Natives {
	/**
	 * Null until BaseActivity.onCreate runs; it holds the last activity set.
	 */
	private static BaseActivity baseActivity = null;

	static void setBaseActivity(BaseActivity activity) {
		baseActivity = activity;
	}

	public static BaseActivity getBaseActivity() {
		return baseActivity;
	}
}
