// Stand-in for the AdMob SDK, which no registry here serves: a banner view that shows as a solid
// block of its size. A load answers on the main thread: an ad when the ad unit id is set, else
// INVALID_REQUEST. A click leaves the application.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain View here, unlike the SDK's AdView, which is a RelativeLayout.
 */
public class AdView extends View implements Ad {
	private final AdSize adSize;
	private final String adUnitId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.rgb(40, 90, 200));
		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (listener != null)
					listener.onLeaveApplication(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.answer(handler, this, listener, adUnitId);
	}

	public void stopLoading() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		stopLoading();
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
	}
}
