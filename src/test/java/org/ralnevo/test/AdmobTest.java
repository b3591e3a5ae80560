package org.ralnevo.test;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnevo.example.NativeSide;
import org.robolectric.shadows.ShadowLog;

public class AdmobTest extends StartedGame {

	private static final String B = "{\"type\":\"banner\",\"id\":\"%s\",\"alignment\":\"%s\"}";
	private static final String I = "{\"type\":\"interstitial\",\"id\":\"%s\"}";

	private void init(String places) throws Exception {
		call("admob", "init", "{\"config\":{\"appid\":\"app~1\",\"placements\":{" + places + "}}}");
	}

	/**
	 * Builds one member of the placements object; for example p("b", B, "u/b", "bottom") gives
	 * "b":{"type":"banner","id":"u/b","alignment":"bottom"}.
	 */
	private static String p(String name, String fmt, Object... a) {
		return "\"" + name + "\":" + String.format(fmt, a);
	}

	private JSONObject ask(String func, String name) throws Exception {
		return call("admob", func, "{\"name\":\"" + name + "\"}");
	}

	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Child i of the content view is a container whose first child is the banner view, so the cast
	 * fails if a non-group child sits at that index.
	 */
	private View banner(int i) {
		return ((ViewGroup) content().getChildAt(i)).getChildAt(0);
	}

	/**
	 * Reads the rule for that verb from the banner's RelativeLayout params; it is
	 * RelativeLayout.TRUE when the alignment set it.
	 */
	private int rule(int i, int verb) {
		return ((RelativeLayout.LayoutParams) banner(i).getLayoutParams()).getRule(verb);
	}

	/**
	 * Gives the latest payload of that admob event as text, or null when the event was never
	 * raised.
	 */
	private String ev(String event) throws Exception {
		JSONObject d = NativeSide.last("admob", event);
		return d == null ? null : d.toString();
	}

	@Test
	public void placementsRaiseTheirEvents() throws Exception {
		init(p("bot", B, "u/bot", "bottom") + "," + p("top", B, "u/top", "top") + ","
				+ p("int", I, "u/int") + "," + p("nob", B, "", "top") + "," + p("noi", I, ""));
		// Only the three banners get a container, including nob with its empty id; neither
		// interstitial does.
		assertEquals(3, content().getChildCount());
		assertEquals(RelativeLayout.TRUE, rule(0, RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, rule(1, RelativeLayout.ALIGN_PARENT_TOP));
		call("admob", "setTestDevices", "{\"devices\":[\"dev1\",\"dev2\"]}");
		assertTrue(NativeSide.events.isEmpty());
		// top is never cached, so only these four loads raise events and the count below is
		// exactly four.
		for (String n : new String[] {"bot", "int", "nob", "noi"}) ask("cacheAd", n);
		assertEquals("{\"ad\":\"bot\"}", ev("adViewDidReceiveAd"));
		assertEquals("{\"ad\":\"int\"}", ev("interstitialDidReceiveAd"));
		// An empty unit id is kept at init, but its load fails with error 1.
		assertEquals("{\"ad\":\"nob\",\"error\":1}", ev("adViewDidFailToReceiveAdWithError"));
		assertEquals("{\"ad\":\"noi\",\"error\":1}", ev("interstitialDidFailToReceiveAdWithError"));
		assertEquals(4, NativeSide.events.size());
		int sent = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Ads")) {
			// Only the two real unit ids, u/bot and u/int, reach a request log line, and each line
			// carries both test devices, which were set before any cacheAd call.
			if (l.msg.contains("adUnitId=u/")) {
				assertTrue(l.msg, l.msg.contains("dev1") && l.msg.contains("dev2"));
				sent++;
			}
		}
		assertEquals(2, sent);
		assertEquals("9.8.0", call("admob", "getVersion", "{}").getString("version"));
	}

	@Test
	public void showHideReadyAndSize() throws Exception {
		init(p("b", B, "u/b", "bottom") + "," + p("i", I, "u/i"));
		ask("hideAd", "b");
		assertEquals(View.GONE, banner(0).getVisibility());
		ask("showAd", "b");
		assertEquals(View.VISIBLE, banner(0).getVisibility());
		// An interstitial is not ready until it is cached, and showing it uncached presents
		// nothing.
		assertFalse(ask("isReady", "i").getBoolean("is_ready"));
		ask("showAd", "i");
		assertNull(ev("interstitialWillPresentScreen"));
		ask("cacheAd", "i");
		assertTrue(ask("isReady", "i").getBoolean("is_ready"));
		ask("showAd", "i");
		assertEquals("{\"ad\":\"i\"}", ev("interstitialWillPresentScreen"));
		// Showing the interstitial uses up the cached ad, so is_ready goes back to false.
		assertFalse(ask("isReady", "i").getBoolean("is_ready"));
		float d = activity.getResources().getDisplayMetrics().density;
		JSONObject s = ask("bannerSize", "b");
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, s.getInt("width"));
		// A banner spans the full screen width and is 50 dp tall, so at density 2 it is 100 px
		// high.
		assertEquals(Math.round(50 * d), s.getInt("height"));
		// Asking an interstitial for a banner size gives zero by zero.
		assertEquals("{\"width\":0,\"height\":0}", ask("bannerSize", "i").toString());
	}

	@Test
	public void configureChecks() throws Exception {
		init(p("mid", B, "u/m", "middle") + "," + p("ok", I, "u/ok") + ","
				+ "\"broken\":{\"type\":\"interstitial\"}," + p("late", B, "u/l", "bottom"));
		// No banner view is made at all, not even for late, whose bottom alignment is valid; its
		// size stays zero.
		assertEquals(0, content().getChildCount());
		assertEquals(0, ask("bannerSize", "mid").getInt("width"));
		assertEquals(0, ask("bannerSize", "late").getInt("width"));
		for (String n : new String[] {"mid", "ok", "broken", "late"}) ask("cacheAd", n);
		// Of the four loads, only the valid interstitial ok raises an event.
		assertEquals(1, NativeSide.events.size());
		assertEquals("{\"ad\":\"ok\"}", ev("interstitialDidReceiveAd"));
	}
}
