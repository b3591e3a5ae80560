/*
 * Checks the hits that google_analytics logs under the GoogleAnalytics tag. Every hit starts with
 * the protocol version, the tracker id and a client id, and then carries the fields of its kind.
 * The second test covers dry run, which tracker id init keeps, and the fixed answers of
 * getVersion, enableAdvertisingTracking and dispatchHits.
 */
package org.ralnevo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GoogleAnalyticsTest extends StartedGame {
	private static final String EVENT = "{\"eventCategory\":\"c\",\"eventAction\":\"a\",\"eventLabel\":\"l\",\"value\":5}";

	/**
	 * Returns every hit message logged so far, in order.
	 */
	private List<String> hits() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("GoogleAnalytics")) out.add(i.msg);
		return out;
	}

	private String ga(String func, String json) throws Exception {
		return call("google_analytics", func, json).toString();
	}

	@Test
	public void eachHitReachesTheLogWithTrackerFields() throws Exception {
		ga("init", "{\"config\":{\"id\":\"UA-1\"}}");
		ga("logEvent", EVENT);
		ga("logTiming", "{\"timingCategory\":\"load\",\"timingInterval\":120,\"timingName\":\"n\",\"timingLabel\":\"tl\"}");
		ga("logSocial", "{\"socialNetwork\":\"fb\",\"socialAction\":\"like\",\"socialTarget\":\"t\"}");
		ga("logTransaction", "{\"identifier\":\"T1\",\"affiliation\":\"shop\",\"revenue\":9.5,\"tax\":1,\"shipping\":0.5,\"currencyCode\":\"EUR\"}");
		ga("logTransactionItem", "{\"identifier\":\"T1\",\"name\":\"gem\",\"sku\":\"g1\",\"category\":\"gems\",\"price\":4.75,\"quantity\":2,\"currencyCode\":\"EUR\"}");
		ga("logException", "{\"exceptionDescription\":\"oops\",\"isFatal\":true}");
		ga("setUser", "{\"userID\":\"u 7\"}");
		ga("logScreen", "{\"title\":\"Menu\"}");
		ga("logEvent", EVENT);
		List<String> h = hits();
		// Each entry is the run of fields expected in one hit. Tax 1 is written as 1.0, and the
		// space in the user id is encoded as %20.
		String[] want = {"t=event&ec=c&ea=a&el=l&ev=5", "t=timing&utc=load&utt=120&utv=n&utl=tl",
				"t=social&sn=fb&sa=like&st=t", "t=transaction&ti=T1&ta=shop&tr=9.5&tt=1.0&ts=0.5&cu=EUR",
				"t=item&ti=T1&in=gem&ic=g1&iv=gems&ip=4.75&iq=2&cu=EUR", "t=exception&exd=oops&exf=1",
				"cid=u%207&cd=Menu&t=appview", "cid=u%207&cd=Menu&t=event&ec=c"};
		// The count checks that exactly one hit is logged per command, including both logEvent
		// calls.
		assertEquals(want.length, h.size());
		for (int i = 0; i < want.length; i++) {
			// A hit only has to contain its run after an ampersand, so fields that the tracker
			// adds elsewhere in the hit do not fail the check.
			assertTrue(h.get(i), h.get(i).startsWith("hit v=1&tid=UA-1&cid="));
			assertTrue(h.get(i), h.get(i).contains("&" + want[i]));
		}
	}

	@Test
	public void dryRunSendsNothingAndFixedAnswers() throws Exception {
		ga("init", "{\"config\":{\"id\":\"UA-2\"}}");
		// In dry run neither logEvent nor logScreen logs a hit.
		ga("setDryRun", "{\"enable\":true}");
		ga("logEvent", EVENT);
		ga("logScreen", "{\"title\":\"Menu\"}");
		assertEquals(0, hits().size());
		ga("setDryRun", "{\"enable\":false}");
		// The tracker id stays UA-2 after the first init: a later id and an empty config both
		// leave it unchanged.
		ga("init", "{\"config\":{\"id\":\"UA-3\"}}");
		ga("init", "{\"config\":{}}");
		ga("logEvent", EVENT);
		assertTrue(hits().get(0), hits().get(0).startsWith("hit v=1&tid=UA-2&cid="));
		assertEquals("{\"version\":\"3.02\"}", ga("getVersion", "{}"));
		assertEquals("{\"error\":\"Not implemented\"}", ga("enableAdvertisingTracking", "{}"));
		assertEquals(FAILED, ga("dispatchHits", "{}"));
	}
}
