/*
 * The Activity that hosts ralnevo. Every bridge is registered in onCreate before ralnevo.init
 * receives the activity. Each lifecycle callback is passed on, with ralnevo told after the base
 * class as the activity comes up and before it as the activity goes down.
 */
package org.ralnevo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.ralnevo.lib.ralnevo;
import org.ralnevo.lib.ralnevo_Admob;
import org.ralnevo.lib.ralnevo_Crashlytics;
import org.ralnevo.lib.ralnevo_Facebook;
import org.ralnevo.lib.ralnevo_FirebaseAnalytics;
import org.ralnevo.lib.ralnevo_FirebaseRemoteConfig;
import org.ralnevo.lib.ralnevo_GoogleAnalytics;
import org.sollelor.GameServicesPlugin;
import org.sollelor.InAppBillingPlugin;

/**
 * The start: the game's Activity. It registers the eight bridges, starts ralnevo and forwards its
 * lifecycle and activity results to it.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All eight objects are registered before ralnevo.init is called with this activity.
		ralnevo.addInvokation(new ralnevo_Admob());
		ralnevo.addInvokation(new ralnevo_Crashlytics());
		ralnevo.addInvokation(new ralnevo_Facebook());
		ralnevo.addInvokation(new ralnevo_FirebaseAnalytics());
		ralnevo.addInvokation(new ralnevo_FirebaseRemoteConfig());
		ralnevo.addInvokation(new ralnevo_GoogleAnalytics());
		ralnevo.addInvokation(new GameServicesPlugin());
		ralnevo.addInvokation(new InAppBillingPlugin());
		ralnevo.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ralnevo.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ralnevo.onResume();
	}

	@Override
	protected void onPause() {
		// ralnevo hears of the pause before the base class handles it; stop and destroy keep the
		// same order.
		ralnevo.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		ralnevo.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ralnevo.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only when ralnevo returns false; a true return keeps the
		// activity from it.
		if (!ralnevo.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that ralnevo reports as its own (true) never reaches the base class.
		if (!ralnevo.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
