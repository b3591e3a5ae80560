package org.ralnevo.lib;

import com.google.android.gms.ads.AdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards banner callbacks to the native side as admob events tagged with the placement name.
 */
class ralnevo_Admob_Banner_AdListener extends AdListener {
	
	static String receiveAdEvent="adViewDidReceiveAd";
	static String failToReceiveEvent="adViewDidFailToReceiveAdWithError";
	static String dismissScreenEvent="adViewDidDismissScreen";
	static String willPresentScreenEvent="adViewWillPresentScreen";
	static String leaveApplicationEvent="adViewWillLeaveApplication";
	
	private String adId;
	public ralnevo_Admob_Banner_AdListener(String id)
	{
		adId=id;
	}

	private void sendEvent(String event)
	{
		JSONObject data=new JSONObject();
		try {
			// "ad" carries the placement name from the configuration, not the ad unit id.
			data.put("ad", adId);
			ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, event,data);		
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
    /** Called when an ad is dismissed and about to return to the application. */
	@Override
	public void onAdClosed()
	{
		super.onAdClosed();
		// Closing fires after the user returns from the overlay opened by a tap.
		sendEvent(dismissScreenEvent);
	}
	
    /** Called when an ad request failed. */
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// The numeric code is passed through unchanged as "error" so the native side can tell
		// failure reasons apart.
		super.onAdFailedToLoad(errorCode);
		JSONObject data=new JSONObject();
		try {
			data.put("ad", adId);
			data.put("error",errorCode);
			ralnevo.raiseRalneVoEvent(ralnevo_Admob.SDK_KEY, failToReceiveEvent,data);		
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
	}
	
    /** Called when an ad leaves the application (e.g., to go to the browser). */
	@Override
	public void onAdLeftApplication()
	{
		super.onAdLeftApplication();
		sendEvent(leaveApplicationEvent);
	}
	
    /** Called when an ad is received. */
	@Override
	public void onAdLoaded()
	{
		super.onAdLoaded();
		sendEvent(receiveAdEvent);
	}
	
    /**
     * Called when an ad opens an overlay that covers the screen.
     */
	@Override
	public void onAdOpened()
	{
		super.onAdOpened();
		sendEvent(willPresentScreenEvent);
	}
}
