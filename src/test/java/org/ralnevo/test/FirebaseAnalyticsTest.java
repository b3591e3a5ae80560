/*
 * Checks what the firebase_analytics commands log under the FirebaseAnalytics tag.
 */
package org.ralnevo.test;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FirebaseAnalyticsTest extends StartedGame {

	/**
	 * Runs one command and returns every line logged under the tag so far, in order.
	 */
	private List<String> sent(String json, String func) throws Exception {
		call("firebase_analytics", func, json);
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("FirebaseAnalytics")) out.add(i.msg);
		return out;
	}

	@Test
	public void logEventSendsTypedParams() throws Exception {
		// Params are logged sorted by key, each with its type: 3 is a Long, 3.5 a Double, and the
		// string "4" is sent as a Long, while "x" stays a String.
		assertEquals(Arrays.asList("event win [org.ralnevo.lib]: d=(Double)3.5, n=(Long)3, s=(String)x, t=(Long)4"),
				sent("{\"event_name\":\"win\",\"params\":{\"n\":3,\"d\":3.5,\"s\":\"x\",\"t\":\"4\"}}", "logEvent"));
	}

	@Test
	public void setUserPropertySetsEach() throws Exception {
		// Each property in params is set separately, giving one line per key.
		assertEquals(Arrays.asList("user property a=1 [org.ralnevo.lib]", "user property b=two [org.ralnevo.lib]"),
				sent("{\"params\":{\"a\":\"1\",\"b\":\"two\"}}", "setUserProperty"));
	}
}
