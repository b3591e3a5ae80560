/*
 * Runs the ralnevo bridge inside the game that StartedGame starts, and checks what reaches the
 * game and the native side. It covers command dispatch and its error answers, the activity's
 * results, lifecycle and back key, and UIWithResult. For UIWithResult, a worker thread blocks in
 * getResult while the test thread idles the main looper.
 */
package org.ralnevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.ralnevo.example.NativeSide;
import org.ralnevo.lib.UIWithResult;
import org.ralnevo.lib.ralnevo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class RalnevoTest extends StartedGame {

	@Test
	public void dispatchesByNameAndReportsBadCalls() throws Exception {
		assertEquals("9.8.0", call("admob", "getVersion", "{}").getString("version"));
		// An unknown function of a known sdk answers an empty object, while an unknown sdk and
		// JSON that does not parse answer error objects.
		assertEquals("{}", ralnevo.callCommand("admob", "noSuchFunc", "{}"));
		assertEquals("{\"error\":\"SDK not found\"}", ralnevo.callCommand("nosdk", "getVersion", "{}"));
		assertEquals("{\"error\":\"Parsing Error\"}", ralnevo.callCommand("admob", "getVersion", "{oops"));
	}

	@Test
	public void readsTheStoreMetadataFromTheManifest() {
		assertEquals("google", ralnevo.getStoreMetadata());
	}

	@Test
	public void bridgeEventsReachTheNativeSide() throws Exception {
		call("firebase_remote_config", "fetch", "{}");
		// onSuccess or onFailed, as the Remote Config server stand-in is set up or not
		assertEquals("firebase_remote_config", NativeSide.events.get(NativeSide.events.size() - 1)[0]);
	}

	@Test
	public void activityResultsReachTheBridges() throws Exception {
		call("facebook", "requestReadPermissions", "{\"permissions\":[\"email\"]}");
		// The login screen's own request code is answered with RESULT_CANCELED, and the test
		// expects a facebook onCancel event to reach NativeSide.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).callOnActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
		assertNotNull(NativeSide.last("facebook", "onCancel"));
	}

	@Test
	public void lifecycleReachesTheBridges() throws Exception {
		controller.pause().stop();
		controller.restart().resume();
		// One stop and restart cycle must leave exactly one purchases-updated receiver, not a
		// second one from resuming, and destroy must remove it.
		assertEquals(1, purchaseReceivers());
		controller.pause().stop().destroy();
		assertEquals(0, purchaseReceivers());
	}

	@Test
	public void backFallsThroughToTheActivity() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void uiWithResultComputesOnTheMainThread() throws Exception {
		// One-element arrays let the lambdas hand results out, since lambdas only capture
		// effectively final locals.
		final Thread[] ranOn = new Thread[1];
		final Object[] got = new Object[1];
		Thread caller = new Thread(() -> got[0] = new UIWithResult<Integer>(() -> {
			ranOn[0] = Thread.currentThread();
			return 42;
		}).getResult());
		caller.start();
		// getResult blocks the caller until the main looper runs the posted work, so the test
		// idles the looper and waits 5 ms each turn until the caller ends.
		while (caller.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			caller.join(5);
		}
		assertEquals(42, got[0]);
		assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
		assertFalse(caller == ranOn[0]);
	}

	private int purchaseReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (r.intentFilter.hasAction("com.android.vending.billing.PURCHASES_UPDATED")) n++;
		}
		return n;
	}
}
