/*
 * Static hub between a native side and Java plugins. Plugins register with addInvokation, and init
 * stores the Activity and initializes each registered plugin. The lifecycle methods pass each
 * callback on to every plugin. callCommand sends a JSON command to the plugin whose getName
 * matches its namespace, and raiseRalneVoEvent sends plugin events back through the native method.
 * The plugin list and Activity are shared static state, so a plugin added after init never gets
 * its init call.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo {
	
	private static Activity activity;
	private static String metaDataKey="store";
	private static LinkedList<ralnevo_plugin> plugins=new LinkedList<ralnevo_plugin>();
	
	
	public static void addInvokation(ralnevo_plugin plugin)
	{
		// push inserts at the head, so plugins are iterated newest first; when two plugins share a
		// name, the one added last receives commands.
		plugins.push(plugin);
	}
	
	/**
	 * Example: ("admob","isReady","{\"name\":\"b\"}") finds the admob plugin, which writes
	 * is_ready and returns true, so the caller gets {"is_ready":false} when b is not loaded.
	 */
	public static String callCommand(String namespace,String func,String params)
	{
		JSONObject args=null;
		JSONObject result=null;
		// Stays the answer when params is not valid JSON or a put on the result throws, because
		// the catch below leaves it untouched.
		String toRet="{\"error\":\"Parsing Error\"}";
		try {
			args=new JSONObject(params);
			result=new JSONObject();
			boolean found=false;
			for(ralnevo_plugin pl: plugins)
			{
				if(pl.getName().equals(namespace))
				{
					found=true;
					// What the plugin wrote into result reaches the caller; when the plugin reports
					// the command failed, result also gets an "error" unless it wrote its own.
					if(!pl.execute(func, args, result) && !result.has("error"))result.put("error","Command failed");
					toRet=result.toString();
					break;
				}
			}
			// Also reached when no plugins are registered.
			if(!found)toRet="{\"error\":\"SDK not found\"}";
			
		} catch (JSONException e) {
			
		}
		return toRet;
	}


	public static Activity getActivity() {
		return activity;
	}

	private native static void nativeRaiseRalneVoEvent(String sdk, String event,String data);

	
	/*
	 * --------Metadata--------------
	 */
	
	public static String getStoreMetadata()
	{
		String toRet=null;
		try {
			// Any failure, including a call before init while activity is null or a manifest with
			// no meta-data bundle, is caught and logged, and an empty string is returned instead
			// of null.
			toRet=activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA).metaData.getString(metaDataKey);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("cocos2d-x","[ralnevo] Failed to load meta-data, NameNotFound: " + e.getMessage());
		}
		catch(NullPointerException e)
		{
			Log.e("cocos2d-x","[ralnevo] Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e("cocos2d-x","[ralnevo] Failed to load meta-data, Exception: " + e.getMessage());
		}
		return (toRet==null)?"":toRet;
	}
	
	/*
	 * -------Lifecycle--------------
	 */
	public static void init(Activity act)
	{
		// Stored before the loop so plugins that call getActivity during their own init already
		// see it.
		activity=act;
		for(ralnevo_plugin pl: plugins)
		{
			pl.init(activity);
		}
	}
	
	public static void onDestroy()
	{
		for(ralnevo_plugin pl: plugins)
		{
			pl.onDestroy();
		}
	}
	
	public static void onStart(){
		for(ralnevo_plugin pl: plugins)
		{
			pl.onStart();
		}
	}
	
	/**
	 * Event raised when the back button is pressed. 
	 */
	public static boolean onBackPressed()
	{
		boolean toRet=false;
		for(ralnevo_plugin pl: plugins)
		{
			// Every plugin hears the press; it is reported consumed when any of them handled it.
			if(pl.handlesBackPress())toRet=true;
		}
		return toRet;
	}
	
	public static void onPause()
	{
		for(ralnevo_plugin pl: plugins)
		{
			pl.onPause();
		}
	}
	
	public static void onResume()
	{
		for(ralnevo_plugin pl: plugins)
		{
			pl.onResume();
		}
	}
	
	public static void onStop()
	{
		for(ralnevo_plugin pl: plugins)
		{
			pl.onStop();
		}
	}
	
	public static boolean onActivityResult(int requestCode, int result, Intent data)
	{
		for(ralnevo_plugin pl: plugins)
		{
			pl.onActivityResult(requestCode, result, data);
		}
		// Plugin return values are ignored and the method reports false.
		return false;
	}
	
	/*
	 * ------Events---------------
	 */	
	public static boolean raiseRalneVoEvent(String sdk,String event,JSONObject data)
	{
		boolean toRet=false;
		// With a null sdk or event nothing reaches the native side and false is returned; data is
		// serialized to a JSON string for the crossing.
		if(sdk!=null && event!=null)
		{
			nativeRaiseRalneVoEvent(sdk,event,data.toString());
			toRet=true;
		}
		return toRet;
	}



	
}
