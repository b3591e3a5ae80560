/*
 * Drives the Google Mobile Ads SDK for the "admob" namespace: execute maps each command name to a
 * helper, reading a placement name or config from the arguments and writing any reply into result.
 * The init command has configurePlacements build placements into two maps keyed by placement name,
 * banners in adViews and interstitials in interstitialAds. Every later command looks its name up
 * there, so init must run first. Helpers that touch views or ads are wrapped in UIWithResult, and
 * the helper returns what its getResult yields. The test device list is added to each request made
 * by buildAdRequest.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo_Admob implements ralnevo_plugin {

	//-----SECTION::ATTRIBUTES---------------- 
	public static String SDK_KEY="admob"; //Identifier of this SDK in the C++ side.
	private HashMap<String, AdView> adViews = new HashMap<String, AdView>();
	private HashMap<String, InterstitialAd> interstitialAds=new HashMap<String, InterstitialAd>();
	private LinkedList<String>testDevices=new LinkedList<String>();
	
	//-----SECTION::HELPERS---------------- 
	private boolean loadAd(String name) {
		// Banners are checked before interstitials; an unknown name or a native placement yields
		// false and no request is made.
		if(adViews.containsKey(name))
		{
			AdView ad=adViews.get(name);
			AdRequest adRequest=buildAdRequest().build();
			ad.loadAd(adRequest);
			return true;
		} 
		else {
			if(interstitialAds.containsKey(name))
			{
				InterstitialAd inter=interstitialAds.get(name);
				AdRequest adRequest=buildAdRequest().build();
				inter.loadAd(adRequest);
				return true;
			} else {
				return false;
			}
		}	
	}

	private boolean setTestDevices(JSONArray array)
	{
		boolean toRet=true;
		// Cleared first so each call replaces the list; if an entry fails to parse, the entries
		// read before it are kept and false is returned.
		testDevices.clear();
		try
		{
			for(int i=0;i<array.length();i++)
			{
				String device=array.getString(i);
				testDevices.push(device);
			}
		}
		catch(JSONException e){
			Log.e("cocos2d-x","[ralnevo_admob] Error parsing test devices list. Error: "+e.getMessage());
			toRet=false;
		}
		return toRet;
	}
	
	private boolean configurePlacements(JSONObject config)
	{
		boolean toRet=true;	
		try
		{
			JSONObject places=config.getJSONObject("placements");			
			Iterator<String> keys=places.keys();
			while(keys.hasNext())
			{
				String namePlace=keys.next();
				JSONObject place=places.getJSONObject(namePlace);	
				String type=place.getString("type");
				String adId=place.getString("id");
				// The app id is read and MobileAds.initialize is called once per placement, so a
				// config with no placements never reaches this call.
				String appId=config.getString("appid");
				MobileAds.initialize(ralnevo.getActivity(),appId);
				if(type.equals("banner"))
				{
					int alignment=-1;
					String align=place.getString("alignment");
					if(align.equals("bottom"))
					{
						alignment=RelativeLayout.ALIGN_PARENT_BOTTOM;
					}
					else if(align.equals("top"))
					{
						alignment=RelativeLayout.ALIGN_PARENT_TOP;
					}
					else {
						// Any alignment other than "bottom" or "top" skips the placement entirely,
						// so it is not registered and commands naming it return false.
						continue;
					}					
					AdView adView=new AdView(ralnevo.getActivity());
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(adId);					
					adView.setBackgroundColor(Color.BLACK);
					// The later call wins, leaving the banner background transparent.
					adView.setBackgroundColor(Color.TRANSPARENT);
					ralnevo_Admob_Banner_AdListener listener=new ralnevo_Admob_Banner_AdListener(namePlace);
					adView.setAdListener(listener);
					//add the banner
					RelativeLayout layout=new RelativeLayout(ralnevo.getActivity());
					RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(alignment);
					layout.addView(adView, lp);
					ralnevo.getActivity().addContentView(layout, lp);
										
					adViews.put(namePlace, adView);
				}
				else if(type.equals("interstitial"))
				{
					InterstitialAd ad=new InterstitialAd(ralnevo.getActivity());
					ad.setAdUnitId(adId);
					ad.setAdListener(new ralnevo_Admob_Interstitial_AdListener(namePlace));					
					interstitialAds.put(namePlace, ad);					
				}
				else if(type.equals("native"))
				{
					// native placements are not handled
				}				
			}			
		}
		catch(JSONException e)
		{
			// A missing key such as "type", "id", "appid" or a banner's "alignment" stops the loop
			// here; placements built before the failure stay registered.
			toRet=false;
			Log.d("cocos2d-x","[ralnevo_Admob] Configuration error. Error: "+e.toString());
		}
		return toRet;
	}
	
	private boolean showAd(String name)
	{
		boolean toRet=false;
		if(adViews.containsKey(name))
		{
			AdView ad=adViews.get(name);
			// A banner reports true even if no ad has loaded yet, because it is only made visible
			// and resumed.
			ad.setEnabled(true);
			ad.setVisibility(View.VISIBLE);
			ad.resume();
			toRet=true;
		}
		else if(interstitialAds.containsKey(name))
		{
			InterstitialAd ad=interstitialAds.get(name);
			// Returns false when the interstitial was not loaded and nothing was shown.
			toRet=ad.isLoaded();
			if(toRet)ad.show();
		}	
		return toRet;		
	}
	
	private boolean initOnUi(final JSONObject json)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Boolean> r=new UIWithResult<Boolean>(new CallWithResult<Boolean>() 
		{
			  public Boolean compute() {
			    return admob.configurePlacements(json);
			  }
		});
		return r.getResult();
	}
	
	private boolean hideAd(String name)
	{
		boolean toRet=false;
		if(adViews.containsKey(name))
		{
			AdView ad=adViews.get(name);
			// Only banners can be hidden; interstitial or unknown names return false.
			ad.setEnabled(false);
			ad.setVisibility(View.GONE);
			ad.pause();
			toRet=true;
		}	
		
		return toRet;
	}
	
	private boolean isReady(String name)
	{		
		// Banners are never reported ready, only loaded interstitials.
		if(interstitialAds.containsKey(name))
		{
			InterstitialAd ad=interstitialAds.get(name);
			return ad.isLoaded();
		}
		else
		{
			return false;
		}
	}
	
	private int getBannerWidth(String name)
	{
		int toRet=0;
		if(adViews.containsKey(name))
		{
			// Computed from the smart banner format for the current screen rather than measured
			// from the view, so every banner gets the same size; an interstitial or unknown name
			// gives 0.
			toRet=AdSize.SMART_BANNER.getWidthInPixels(ralnevo.getActivity());
		}else
		{
			toRet=0;
		}
		return toRet;
	}
	
	private int getBannerHeight(String name)
	{
	    int toRet=0;
		if(adViews.containsKey(name))
		{
			toRet=AdSize.SMART_BANNER.getHeightInPixels(ralnevo.getActivity());
		}
	    else
	    {
	    	toRet=0;
	    }
	    return toRet;   	
	}
	
	private boolean cacheAdOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Boolean> r=new UIWithResult<Boolean>(new CallWithResult<Boolean>() 
		{
			  public Boolean compute() {
			    return admob.loadAd(name);
			  }
		});
		return r.getResult();
		
	}
	
	private AdRequest.Builder buildAdRequest()
	{
		AdRequest.Builder adRequest=new AdRequest.Builder();
		for(String  test: testDevices)
		{
			adRequest.addTestDevice(test);
		}
		return adRequest;
	}
	
	private boolean showAdOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Boolean> r=new UIWithResult<Boolean>(new CallWithResult<Boolean>() 
		{
			  public Boolean compute() {
			    return admob.showAd(name);
			  }
		});
		return r.getResult();	
	}
	
	private String getSdkVersion()
	{
		return "9.8.0";
	}

	private boolean hideAdOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Boolean> r=new UIWithResult<Boolean>(new CallWithResult<Boolean>() 
		{
			  public Boolean compute() {
			    return admob.hideAd(name);
			  }
		});
		return r.getResult();	
	}
	
	private int getBannerWidthOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Integer> r=new UIWithResult<Integer>(new CallWithResult<Integer>() 
		{
			  public Integer compute() {
			    return admob.getBannerWidth(name);
			  }
		});
		return r.getResult();	
	}
	
	private int getBannerHeightOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Integer> r=new UIWithResult<Integer>(new CallWithResult<Integer>() 
		{
			  public Integer compute() {
			    return admob.getBannerHeight(name);
			  }
		});
		return r.getResult();	
	}
	
	private boolean isReadyOnUi(final String name)
	{
		final ralnevo_Admob admob=this;
		UIWithResult<Boolean> r=new UIWithResult<Boolean>(new CallWithResult<Boolean>() 
		{
			  public Boolean compute() {
			    return admob.isReady(name);
			  }
		});
		return r.getResult();	
			
	}
	
	//-----SECTION::INTERFACE METHODS---------------- 
	@Override
	public String getName() {
		return SDK_KEY;
	}

	/**
	 * Empty because SDK setup waits for the "init" command, which carries the placement config.
	 */
	@Override
	public void init(Activity act) {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean execute(String func, JSONObject args, JSONObject result) {
		// Starts true, so an unrecognized func returns true with an empty result, which
		// callCommand turns into "{}".
		boolean toRet=true;
		try
		{
			if(func.equals("init"))
			{
				JSONObject conf=args.getJSONObject("config");
				// False when a placement key was missing.
				toRet= initOnUi(conf);
			} 
			else if(func.equals("setTestDevices"))
			{
				JSONArray arr=args.getJSONArray("devices");
				toRet= setTestDevices(arr);
			}
			else if(func.equals("cacheAd"))
			{					
				String name=args.getString("name");
				toRet=cacheAdOnUi(name);				
			}
			else if(func.equals("showAd"))
			{
				String name=args.getString("name");
				toRet=showAdOnUi(name);
			}
			else if(func.equals("hideAd"))
			{
				String name=args.getString("name");
				toRet=hideAdOnUi(name);
			}
			else if(func.equals("isReady"))
			{
				String name=args.getString("name");
				// Success here only means the name was read; readiness travels in is_ready.
				toRet=true;
				boolean isReady=isReadyOnUi(name);
				result.put("is_ready", isReady);
			}
			else if(func.equals("bannerSize"))
			{
				String name=args.getString("name");
				toRet=true;
				// Width and height are fetched in two separate UIWithResult calls.
				int width=getBannerWidthOnUi(name);
				int height=getBannerHeightOnUi(name);
				result.put("width", width);
				result.put("height", height);
			}
			else if(func.equals("getVersion"))
			{
				toRet=true;
				result.put("version", getSdkVersion());
			}	
		}
		catch(JSONException e)
		{
			// A missing argument, such as no "name" key, ends here with false, so callCommand adds
			// its "Command failed" error.
			e.printStackTrace();
			toRet=false;
		}		
		return toRet;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public boolean handlesBackPress(){
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Only banner views are destroyed; interstitials are left as they are and both maps keep
		// their entries.
		for(AdView ad: adViews.values())
		{
			ad.destroy();
		}
		
	}
	
}
