package org.ralnevo.lib;

import com.google.android.gms.ads.AdListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same forwarding as the banner listener, but with interstitial event names, so the native side
 * can tell the two ad kinds apart by event alone.
 */
class ralnevo_Admob_Interstitial_AdListener extends AdListener {
	
	static String receiveAdEvent="interstitialDidReceiveAd";
	static String failToReceiveEvent="interstitialDidFailToReceiveAdWithError";
	static String dismissScreenEvent="interstitialDidDismissScreen";
	static String willPresentScreenEvent="interstitialWillPresentScreen";
	static String leaveApplicationEvent="interstitialWillLeaveApplication";
	
	private String adId;
	public ralnevo_Admob_Interstitial_AdListener(String id)
	{
		adId=id;
	}

	private void sendEvent(String event)
	{
		JSONObject data=new JSONObject();
		try {
			// "ad" is the placement name, letting one listener class serve every interstitial
			// placement.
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
		// This is the signal that the full-screen ad is gone and the game can continue.
		sendEvent(dismissScreenEvent);
	}
	
    /** Called when an ad request failed. */
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// errorCode goes out under "error" beside the placement name.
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
