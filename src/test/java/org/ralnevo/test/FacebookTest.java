/*
 * Drives the facebook login flow through call and Robolectric's shadow activity. login sends a
 * permission request and returns the request code of the activity it started, and answer feeds a
 * result back for a given code. Outcomes are counted from the events NativeSide records and read
 * from the query commands that follow. A login lasts until logout or until a later login replaces
 * it.
 */
package org.ralnevo.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookSdkVersion;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ralnevo.example.NativeSide;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FacebookTest extends StartedGame {

	private JSONObject fb(String func, String json) throws Exception {
		return call("facebook", func, json);
	}

	/** Asks for these permissions and gives the login screen's request code, or -1 if none started. */
	private int login(String func, String perms) throws Exception {
		fb(func, "{\"permissions\":" + perms + "}");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? -1 : started.requestCode;
	}

	private void answer(int code, int result) throws Exception {
		shadowOf(activity).callOnActivityResult(code, result, null);
	}

	/**
	 * Counts the facebook events with that name, so repeated or stray answers would show up as
	 * extra counts.
	 */
	private int count(String event) {
		int n = 0;
		for (String[] e : NativeSide.events) {
			if (e[0].equals("facebook") && e[1].equals(event)) n++;
		}
		return n;
	}

	private boolean loggedIn() throws Exception {
		return fb("isLoggedIn", "{}").getBoolean("status");
	}

	@Test
	public void loginRaisesOnLoginThenQueries() throws Exception {
		assertEquals("{}", fb("init", "{\"config\":{\"id\":\"123\"}}").toString());
		// Answering the login screen with OK raises onLogin once and sets the user id, the token
		// and the permission list.
		answer(login("requestReadPermissions", "[\"public_profile\",\"email\"]"), Activity.RESULT_OK);
		assertEquals(1, count("onLogin"));
		assertTrue(loggedIn());
		String user = fb("getUserID", "{}").getString("userID");
		String token = fb("getAccessToken", "{}").getString("token");
		// The last line under that log tag must hold both the user id and the token.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookStandIn");
		String sent = logs.get(logs.size() - 1).msg;
		assertTrue(sent, sent.contains(user) && sent.contains(token));
		JSONArray perms = fb("getPermissionList", "{}").getJSONArray("permissions");
		assertEquals(2, perms.length());
		assertTrue(perms.toString().contains("\"public_profile\"") && perms.toString().contains("\"email\""));

		// A second login with publish permissions raises onLogin again, issues a new token and
		// replaces the permission list instead of adding to it.
		answer(login("requestPublishPermissions", "[\"publish_actions\"]"), Activity.RESULT_OK);
		assertEquals(2, count("onLogin"));
		assertNotEquals(token, fb("getAccessToken", "{}").getString("token"));
		assertEquals("[\"publish_actions\"]", fb("getPermissionList", "{}").getJSONArray("permissions").toString());
		assertEquals(FacebookSdkVersion.BUILD, fb("getVersion", "{}").getString("version"));
	}

	@Test
	public void cancelAndErrorAreAnsweredOnce() throws Exception {
		int code = login("requestReadPermissions", "[\"email\"]");
		// A result for code + 1 is ignored. The first answer for the real code, a cancel, is taken
		// and the later OK is dropped, so only onCancel is counted.
		answer(code + 1, Activity.RESULT_OK);
		answer(code, Activity.RESULT_CANCELED);
		answer(code, Activity.RESULT_OK);
		assertEquals(1, count("onCancel"));
		assertEquals(0, count("onLogin"));
		// A result code that is neither OK nor cancelled, here 7, raises onError and no login.
		answer(login("requestReadPermissions", "[\"email\"]"), 7);
		assertEquals(1, count("onError"));
		assertEquals(0, count("onLogin"));
	}

	@Test
	public void logoutEndsTheLogin() throws Exception {
		answer(login("requestReadPermissions", "[\"email\"]"), Activity.RESULT_OK);
		assertTrue(loggedIn());
		fb("logout", "{}");
		assertFalse(loggedIn());
		// After logout the queries that need a login answer FAILED.
		assertEquals(FAILED, fb("getPermissionList", "{}").toString());
		assertEquals(FAILED, fb("getUserID", "{}").toString());
	}

	@Test
	public void emptyPermissionListStartsNothing() throws Exception {
		// With an empty permission list no login activity starts, so login gives -1 for both kinds
		// of permission.
		assertEquals(-1, login("requestReadPermissions", "[]"));
		assertEquals(-1, login("requestPublishPermissions", "[]"));
	}
}
