/*
 * Forwards log lines, custom keys and user details from JSON commands to Crashlytics under the
 * "crashlytics" namespace. init starts Fabric with the Crashlytics and Crashlytics NDK kits. Until
 * Fabric reports it is initialized, execute does nothing and returns false, so commands sent
 * before init fail. Each helper returns true after its call, so execute's outcome depends only on
 * the func name and on reading the arguments.
 */
package org.ralnevo.lib;

import android.app.Activity;
import android.content.Intent;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ralnevo_Crashlytics implements ralnevo_plugin{

	
	//-----SECTION::HELPERS---------------- 
	private boolean log(String msg)
	{
		Crashlytics.log(msg);
		return true;
	}
	
	private boolean setDouble(String key,double value)
	{
		Crashlytics.setDouble(key, value);
		return true;
	}
	
	private boolean setFloat(String key,float value)
	{
		Crashlytics.setFloat(key, value);
		return true;
	}
	
	private boolean setInt(String key,int value)
	{
		Crashlytics.setInt(key, value);
		return true;
	}
	
	private boolean setBool(String key,boolean value)
	{
		Crashlytics.setBool(key, value);
		return true;
	}
	
	private boolean setUserIdentifier(String id)
	{
		Crashlytics.setUserIdentifier(id);
		return true;
	}
	
	private boolean setUserName(String name)
	{
		Crashlytics.setUserName(name);
		return true;
	}
	private boolean setUserEmail(String email)
	{
		Crashlytics.setUserEmail(email);
		return true;
	}
	
	//-----SECTION::INTERFACE METHODS---------------- 
	@Override
	public String getName() {
		return "crashlytics";
	}

	@Override
	public void init(Activity act) {
		// Called from ralnevo.init with the stored Activity, so Fabric is ready only after that
		// call.
		Fabric.with(act, new Crashlytics(), new CrashlyticsNdk());
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean execute(String func, JSONObject args, JSONObject result) {
		// Starts false, so an unknown func name fails and callCommand adds its "Command failed"
		// error.
		boolean toRet=false;
		if(Fabric.isInitialized()){
			try {
				if(func.equals("log"))
				{
					String msg=args.getString("msg");
					toRet=log(msg);
				}			
				else if(func.equals("setBool")){
					String key=args.getString("key");
					boolean value=args.getBoolean("value");
					toRet=setBool(key,value);
				}
				else if(func.equals("setDouble")){
					String key=args.getString("key");
					double value=args.getDouble("value");
					toRet=setDouble(key,value);
				}
				else if(func.equals("setFloat")){
					String key=args.getString("key");
					// JSON has no float type, so the value is read as a double and narrowed; 0.1
					// becomes the nearest float, about 0.10000000149.
					float value=(float) args.getDouble("value");
					toRet=setFloat(key,value);
				}
				else if(func.equals("setInt")){
					String key=args.getString("key");
					// org.json's getInt truncates a fractional number, so 3.7 is stored as 3, and
					// a numeric string such as "5" is also accepted.
					int value=args.getInt("value");
					toRet=setInt(key,value);
				}			
				else if(func.equals("setUserIdentifier")){
					String id=args.getString("identifier");
					toRet=setUserIdentifier(id);
				}
				else if(func.equals("setUserName")){
					String name=args.getString("name");
					toRet=setUserName(name);
				}
				else if(func.equals("setUserEmail")){
					String email=args.getString("email");
					toRet=setUserEmail(email);
				}
			} catch (JSONException e) {
				// A missing key or a value of the wrong type lands here, for example setBool with
				// "value":"yes".
				e.printStackTrace();
				toRet=false;
			}
			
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
	public void onDestroy() {
		
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public boolean handlesBackPress() {
		return false;
	}

	@Override
	public void onStop() {
		
	}

}
