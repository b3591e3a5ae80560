/*
 * Tests the firebase_remote_config commands: the typed getters over the defaults, and the fetch,
 * settle and activate sequence against the config that ExampleHost installs. Fetched values stay
 * hidden until activateFetched, and a failed fetch reports onFailed.
 */
package org.ralnevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnevo.example.ExampleHost;
import org.ralnevo.example.NativeSide;
import org.ralnevo.lib.ralnevo;
import org.robolectric.shadows.ShadowLog;

public class FirebaseRemoteConfigTest extends StartedGame {
	private static final String RC = "firebase_remote_config";

	/**
	 * Calls get plus the type for each key and joins the values, each followed by a comma; for
	 * example get("Long", "l", "n") gives "42,0,".
	 */
	private String get(String type, String... keys) throws Exception {
		StringBuilder out = new StringBuilder();
		for (String k : keys) out.append(call(RC, "get" + type, "{\"key\":\"" + k + "\"}").get("value")).append(',');
		return out.toString();
	}

	private void defaults() throws Exception {
		call(RC, "setDefaults", "{\"params\":{\"y\":\"Yes\",\"z\":\"0\",\"o\":\"maybe\",\"b\":true,\"n\":3.5,\"l\":42,\"s\":\"hi\"}}");
	}

	@Test
	public void gettersConvertDefaults() throws Exception {
		// The second setDefaults replaces this one, so gone then reads as each type's empty value.
		call(RC, "setDefaults", "{\"params\":{\"gone\":\"1\"}}");
		defaults();
		// Only "Yes" and true read as true; "0", "maybe" and a missing key read as false.
		assertEquals("true,false,false,true,false,", get("Boolean", "y", "z", "o", "b", "gone"));
		// Values that do not parse as the type read as 0, for example "hi" with getDouble and 3.5
		// with getLong.
		assertEquals("3.5,42,0,0,", get("Double", "n", "l", "s", "gone"));
		assertEquals("42,0,0,", get("Long", "l", "n", "gone"));
		assertEquals("hi,3.5,true,,", get("String", "s", "n", "b", "gone"));
	}

	@Test
	public void fetchThenActivateChangesAGetter() throws Exception {
		ExampleHost.installRemoteConfig(new JSONObject("{\"greeting\":\"welcome\"}"));
		call(RC, "setDefaults", "{\"params\":{\"greeting\":\"hello\"}}");
		// fetch answers at once, and onSuccess comes only after settle.
		assertEquals("{}", ralnevo.callCommand(RC, "fetch", "{}"));
		assertNull(NativeSide.last(RC, "onSuccess"));
		ExampleHost.settle();
		assertEquals("{}", NativeSide.last(RC, "onSuccess").toString());
		// Fetched values stay hidden until activateFetched, so the default still shows.
		assertEquals("hello,", get("String", "greeting"));
		call(RC, "activateFetched", "{}");
		assertEquals("welcome,", get("String", "greeting"));
		// A second activation has nothing pending. It only logs that, and the active values stay.
		call(RC, "activateFetched", "{}");
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FirebaseRemoteConfig");
		assertEquals("activateFetched: no fetched config to activate", log.get(log.size() - 1).msg);
		assertEquals("welcome,", get("String", "greeting"));
	}

	@Test
	public void fetchWithNoServerRaisesOnFailed() throws Exception {
		// With no server set, the fetch fails and onFailed carries the IOException in its error
		// text.
		FirebaseRemoteConfig.setServer(null);
		call(RC, "fetch", "{}");
		assertNull(NativeSide.last(RC, "onSuccess"));
		assertTrue(NativeSide.last(RC, "onFailed").getString("error").contains("IOException"));
	}
}
