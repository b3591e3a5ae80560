/*
 * Drives the iap commands against the activity's billing helper and the store's replies, which are
 * logged under the PlayStore tag. Background work runs by settling ExampleHost until the wanted
 * event or screen appears, bounded by until. The store's purchase screen is answered with
 * callOnActivityResult on the shadow activity. Results are read from the events NativeSide records
 * and from log lines under several tags. Each test picks its own key through init, and some stop,
 * restart or destroy the activity to check the helper's life cycle.
 */
package org.ralnevo.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnevo.example.AppActivity;
import org.ralnevo.example.ExampleHost;
import org.ralnevo.example.NativeSide;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

public class InAppBillingTest extends StartedGame {

	/**
	 * Three items keyed by short name; the key is formatted into base64_key, so each call of init
	 * can give a different one.
	 */
	private static final String CONFIG = "{\"config\":{\"items\":{\"coins\":{\"id\":\"sku.coins\",\"type\":\"consumable\"},"
			+ "\"noads\":{\"id\":\"sku.noads\",\"type\":\"non_consumable\"},\"gems\":{\"id\":\"sku.gems\",\"type\":\"consumable\"}},"
			+ "\"base64_key\":\"%s\"}}";
	/**
	 * This is the broadcast that PurchasesUpdatedReceiver handles; sending it makes the helper
	 * query the inventory again.
	 */
	private static final Intent UPDATED = new Intent("com.android.vending.billing.PURCHASES_UPDATED");

	private JSONObject iap(String func, String json) throws Exception {
		return call("iap", func, json);
	}

	private void init(String key) throws Exception {
		iap("init", String.format(CONFIG, key));
	}

	/** Lets the helper's background work end: settles until done, a bounded number of times. */
	private void until(Callable<Boolean> done) throws Exception {
		// Stops at the first true result or after 100 settles. It does not fail by itself, so a
		// timeout shows up as a failure in the caller's assertion.
		for (int i = 0; i < 100 && !done.call(); i++) ExampleHost.settle();
	}

	/**
	 * Waits for the event and returns it, or null if it never came within the bound.
	 */
	private JSONObject last(String event) throws Exception {
		until(() -> NativeSide.last("iap", event) != null);
		return NativeSide.last("iap", event);
	}

	private int errorCode() throws Exception {
		// Waits for onFailure and reads error.code from its payload.
		return last("onFailure").getJSONObject("error").getInt("code");
	}

	private boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) return true;
		}
		return false;
	}

	/** Buys coins: the store's purchase screen opens. */
	private IntentSenderRequest openScreen() throws Exception {
		// Keeps the previous request so that the wait below ends only when a new screen starts,
		// not on an older one.
		IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
		iap("purchase", "{\"name\":\"coins\"}");
		until(() -> shadowOf(activity).getLastIntentSenderRequest() != before);
		IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		// The purchase screen always opens with request code 10001.
		assertEquals(10001, screen.requestCode);
		return screen;
	}

	/** Buys coins and answers the store's purchase screen as the person would. */
	private void buyCoins(int resultCode, Intent data) throws Exception {
		shadowOf(activity).callOnActivityResult(openScreen().requestCode, resultCode, data);
		// Settles so that the purchase result is handled before the caller checks events.
		ExampleHost.settle();
	}

	@Test
	public void refreshGivesTheProductsTheStoreSells() throws Exception {
		init("");
		iap("setDebug", "{\"debug\":true}");
		assertEquals("3", iap("getVersion", "{}").getString("version"));
		// No details are known before a refresh, so getProduct has no title.
		assertFalse(iap("getProduct", "{\"key\":\"coins\"}").has("title"));
		iap("refreshProducts", "{}");
		JSONObject data = last("onProductRequestSuccess");
		assertTrue(logged("PlayStore", "sku.gems"));
		assertTrue(logged("BillingHelper", "refresh inventory"));
		// gems was asked about, as the store log shows, but the store returned no details for it,
		// so the result leaves it out.
		assertFalse(data.has("gems"));
		assertEquals("No Ads", data.getJSONObject("noads").getString("title"));
		JSONObject coins = data.getJSONObject("coins");
		assertEquals("100 Coins", coins.getString("title"));
		assertEquals("$0.99", coins.getString("price_locale"));
		// price is a number, while price_locale keeps the text as the store formatted it.
		assertEquals(0.99, coins.getDouble("price"), 1e-6);
		assertEquals("A bag of one hundred coins.", coins.getString("description"));
		assertEquals("USD", coins.getString("currency"));
		// getProduct returns the same object that the refresh reported, and FAILED for a product
		// without details.
		assertEquals(coins.toString(), iap("getProduct", "{\"key\":\"coins\"}").toString());
		assertEquals(FAILED, iap("getProduct", "{\"key\":\"gems\"}").toString());
	}

	@Test
	public void cancelledPurchaseThenUnsoldItem() throws Exception {
		init("");
		IntentSenderRequest screen = openScreen();
		// One operation at a time: the open purchase flow holds off a refresh.
		iap("refreshProducts", "{}");
		// The refresh that was turned away only logs, and the checks below show it raised neither
		// a success nor a failure event.
		assertTrue(logged("cocos2d-x", "Another async operation in progress"));
		shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
		assertNotNull(last("onCanceled"));
		assertNull(NativeSide.last("iap", "onProductRequestSuccess"));
		assertNull(NativeSide.last("iap", "onFailure"));
		// The buy request names API version 3, the package, the coins sku and the inapp type.
		assertTrue(logged("PlayStore", "getBuyIntent v3 org.ralnevo.lib sku.coins inapp"));
		// The cancelled flow has ended, so another starts; the store does not sell gems.
		iap("purchase", "{\"name\":\"gems\"}");
		// The gems purchase fails with error code 4.
		assertEquals(4, errorCode());
	}

	@Test
	public void purchaseThatDoesNotVerifyFails() throws Exception {
		// A paid result carrying purchase data and a signature, which must verify against the
		// configured key.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sku.coins\",\"purchaseToken\":\"t1\",\"developerPayload\":\"\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		// An unreadable key, then no key: nothing verifies.
		for (String key : new String[] {"bm8ga2V5", ""}) {
			// Clears the events so each round reads its own failure.
			NativeSide.events.clear();
			init(key);
			buyCoins(Activity.RESULT_OK, paid);
			assertEquals("coins", last("onFailure").getString("name"));
			// Both keys give error -1003, and the failure names the item.
			assertEquals(-1003, errorCode());
		}
		// An OK result with no data fails with -1002.
		buyCoins(Activity.RESULT_OK, null);
		assertEquals(-1002, errorCode());
		// No purchase succeeds, and nothing reaches the store's consume call.
		assertNull(NativeSide.last("iap", "onSuccess"));
		assertFalse(logged("PlayStore", "consumePurchase"));
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception {
		init("");
		iap("restoreProducts", "{}");
		// The store lists no owned purchases, so onRestored carries an empty data array.
		assertEquals(0, last("onRestored").getJSONArray("data").length());
		assertTrue(logged("PlayStore", "getPurchases v3 org.ralnevo.lib inapp"));
	}

	@Test
	public void refreshAfterStopAndStart() throws Exception {
		init("");
		// After the activity is stopped and started again, the helper can still refresh.
		controller.pause().stop();
		controller.restart().resume();
		ExampleHost.settle();
		iap("refreshProducts", "{}");
		assertNotNull(last("onProductRequestSuccess"));
	}

	@Test
	public void broadcastQueriesInventoryUntilDestroyed() throws Exception {
		init("");
		// The broadcast alone starts a query, and its result includes coins.
		activity.sendBroadcast(UPDATED);
		ExampleHost.settle();
		assertTrue(last("onProductRequestSuccess").has("coins"));
		// After destroy, neither the broadcast nor any command raises an event.
		controller.pause().stop().destroy();
		NativeSide.events.clear();
		activity.sendBroadcast(UPDATED);
		iap("refreshProducts", "{}");
		iap("restoreProducts", "{}");
		assertTrue(NativeSide.events.isEmpty());
	}

	@Test
	public void noBillingServiceFailsSetupAndNothingCrashes() throws Exception {
		// The first activity is destroyed, and the bind intent is mapped to no component and no
		// service before a new activity is built.
		controller.pause().stop().destroy();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, null, null);
		activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		ExampleHost.settle();
		// Setup fails and logs the problem. Afterwards each command answers without an event or a
		// purchase screen, getProduct gives FAILED and getVersion still answers 3.
		assertTrue(logged("cocos2d-x", "Problem setting up in-app billing"));
		NativeSide.events.clear();
		init("");
		iap("setDebug", "{\"debug\":true}");
		iap("refreshProducts", "{}");
		iap("restoreProducts", "{}");
		iap("purchase", "{\"name\":\"coins\"}");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		// A stray purchase result and a broadcast are both handled without throwing.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		activity.sendBroadcast(UPDATED);
		ExampleHost.settle();
		assertEquals(FAILED, iap("getProduct", "{\"key\":\"coins\"}").toString());
		assertEquals("3", iap("getVersion", "{}").getString("version"));
		assertTrue(NativeSide.events.isEmpty());
	}
}
