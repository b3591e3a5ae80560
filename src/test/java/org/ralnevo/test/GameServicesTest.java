/*
 * Drives the game_services commands through sign-in, achievements and leaderboards. Robolectric's
 * shadow activity records the sign-in screen and the activities that the show commands start.
 * Sign-in results are fed back through ExampleHost.answer followed by settle, and then checked
 * with isConnected and the events NativeSide records. CONFIG maps the short names that commands
 * use to ids, and signIn is the setup that the achievement and leaderboard tests need before any
 * other command. A player who has agreed once reconnects silently, and a result code of 10001 from
 * a shown screen ends the connection.
 */
package org.ralnevo.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.security.InvalidParameterException;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnevo.example.ExampleHost;
import org.ralnevo.example.NativeSide;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GameServicesTest extends StartedGame {
	/**
	 * Configures two leaderboards and two achievements keyed by name; commands pass the name,
	 * while intents and log lines show the ids.
	 */
	private static final String CONFIG = "{\"config\":{\"leaderboards\":{\"best\":{\"id\":\"LB1\"},\"time\":{\"id\":\"LB2\"}},"
			+ "\"achievements\":{\"first\":{\"id\":\"AC1\"},\"steps\":{\"id\":\"AC2\"}}}}";

	private JSONObject gs(String func, String json) throws Exception {
		return call("game_services", func, json);
	}

	private JSONObject ev(String event) throws Exception {
		return NativeSide.last("game_services", event);
	}

	/**
	 * Settles after the answer so that the sign-in result and its events are handled before any
	 * checks run.
	 */
	private void answer(int requestCode, int resultCode) throws Exception {
		ExampleHost.answer(activity, requestCode, resultCode);
		ExampleHost.settle();
	}

	private boolean connected() throws Exception {
		return gs("isConnected", "{}").getBoolean("status");
	}

	/** Inits, signs in, and agrees on the sign-in screen if one was started. */
	private void signIn() throws Exception {
		gs("init", CONFIG);
		// Comparing the last sender request before and after signin shows whether a screen opened;
		// when none did, there is nothing to answer.
		Object before = shadowOf(activity).getLastIntentSenderRequest();
		gs("signin", "{\"silence\":false}");
		ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
		if (screen != before) answer(screen.requestCode, Activity.RESULT_OK);
		assertEquals("connected", ev("onConnectionStatusChanged").getString("state"));
	}

	/**
	 * Takes the next activity started for a result, checks its request code and returns its
	 * intent; if none started, reading the code throws.
	 */
	private Intent started(int requestCode) {
		ShadowActivity.IntentForResult s = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, s.requestCode);
		return s.intent;
	}

	@Test
	public void signInAndPlayer() throws Exception {
		gs("init", CONFIG);
		// A silent sign-in before any consent opens no screen and leaves the player disconnected.
		gs("signin", "{\"silence\":true}");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(connected());
		gs("signin", "{\"silence\":false}");
		// A non-silent sign-in opens the screen with request code 12321, and no status event comes
		// until that screen is answered.
		assertEquals(12321, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertNull(ev("onConnectionStatusChanged"));
		answer(12321, Activity.RESULT_OK);
		assertEquals("connected", ev("onConnectionStatusChanged").getString("state"));
		assertTrue(connected());
		// The player fields match getIdentifier and have a display name and a retrieval time
		// filled in.
		String id = gs("getIdentifier", "{}").getString("id");
		JSONObject p = gs("getPlayerAccountField", "{}");
		assertEquals(id, p.getString("player_id"));
		assertTrue(p.getString("display_name").length() > 0);
		assertTrue(p.getLong("retrieved_timestamp") > 0);
		assertEquals("11020000", gs("getVersion", "{}").getString("version"));
		gs("signout", "{}");
		assertFalse(connected());
		// Keeps the last screen so the check below can show that the silent sign-in after signout
		// opens no new one.
		Object screen = shadowOf(activity).getLastIntentSenderRequest();
		// Clears the events so the status event checked below can only come from this silent
		// sign-in.
		NativeSide.events.clear();
		gs("signin", "{\"silence\":true}");
		assertTrue(connected());
		assertSame(screen, shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(id, gs("getIdentifier", "{}").getString("id"));
		assertNotNull(ev("onConnectionStatusChanged"));
	}

	@Test
	public void achievements() throws Exception {
		signIn();
		// The first unlock reports first_time true, and a repeat of it reports false.
		gs("unlockAchievement", "{\"ach_name\":\"first\",\"show_banner\":true}");
		assertTrue(ev("onAchievementsUnlocked").getBoolean("first_time"));
		gs("unlockAchievement", "{\"ach_name\":\"first\",\"show_banner\":true}");
		assertFalse(ev("onAchievementsUnlocked").getBoolean("first_time"));
		gs("revealAchievement", "{\"ach_name\":\"steps\"}");
		assertEquals("steps", ev("onReveal").getString("name"));
		// The increment of 2 and the set to 4 raise step events; the next increment of 1 raises
		// the unlocked event instead.
		gs("incrementAchievement", "{\"ach_name\":\"steps\",\"increment\":2}");
		assertEquals("steps", ev("onIncrementedAchievementStep").getString("name"));
		gs("setAchievementSteps", "{\"ach_name\":\"steps\",\"steps\":4}");
		assertEquals("steps", ev("onSetAchievementSteps").getString("name"));
		gs("incrementAchievement", "{\"ach_name\":\"steps\",\"increment\":1}");
		assertEquals("steps", ev("onIncrementedAchievementUnlocked").getString("name"));
		// loadAchievements raises its error event even while signed in.
		gs("loadAchievements", "{}");
		assertNotNull(ev("onLoadAchievementsError"));
		gs("showAchievements", "{}");
		assertTrue(started(34423423).getAction().endsWith("SHOW_ACHIEVEMENTS"));
		// The unlock is logged with the achievement's id AC1 and not with its name.
		assertTrue(ShadowLog.getLogsForTag("PlayGamesStandIn").stream().anyMatch(l -> l.msg.endsWith("achievements/AC1 unlock")));
	}

	@Test
	public void leaderboards() throws Exception {
		signIn();
		String[] flags = {"is_max_score_all_time", "is_max_score_week", "is_max_score_today"};
		// The first score of 100 is the best for every span; 50 afterwards beats none of them.
		gs("submitScore", "{\"board_name\":\"best\",\"score\":100}");
		for (String f : flags) assertTrue(ev("onScoreSubmitted").getBoolean(f));
		gs("submitScore", "{\"board_name\":\"best\",\"score\":50}");
		for (String f : flags) assertFalse(ev("onScoreSubmitted").getBoolean(f));
		// The best board reports the 100 submitted before, while the time board, which has no
		// score, reports error code -999.
		gs("getMyScore", "{\"board_name\":\"best\",\"span\":0,\"collection_type\":1}");
		assertEquals(100, ev("onMyScore").getLong("score"));
		gs("getMyScore", "{\"board_name\":\"time\",\"span\":2,\"collection_type\":0}");
		assertEquals(-999, ev("onMyScoreError").getInt("error_code"));
		gs("showLeaderboard", "{\"board_name\":\"best\"}");
		// The leaderboard intent carries the board's id, LB1.
		assertEquals("LB1", started(578234).getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		gs("showAllLeaderboards", "{}");
		assertTrue(started(578235).getAction().endsWith("VIEW_LEADERBOARDS"));
	}

	@Test
	public void errorPaths() throws Exception {
		// signin before init and every command before sign-in do nothing: there is no event, no
		// started activity and no id.
		gs("signin", "{\"silence\":false}");
		gs("init", CONFIG);
		for (String c : new String[] {"unlockAchievement {\"ach_name\":\"first\",\"show_banner\":false}",
				"submitScore {\"board_name\":\"best\",\"score\":1}", "getMyScore {\"board_name\":\"best\",\"span\":9,\"collection_type\":0}",
				"showAchievements {}", "showLeaderboard {\"board_name\":\"best\"}", "loadAchievements {}"}) {
			// Each entry is a function name and its JSON argument, split at the first space.
			gs(c.split(" ")[0], c.split(" ", 2)[1]);
		}
		assertFalse(gs("getIdentifier", "{}").has("id"));
		assertTrue(NativeSide.events.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		gs("signin", "{\"silence\":false}");
		// Declining the screen leaves the player disconnected with no event.
		answer(12321, Activity.RESULT_CANCELED);
		assertFalse(connected());
		assertTrue(NativeSide.events.isEmpty());
		Object declined = shadowOf(activity).getLastIntentSenderRequest();
		// The next non-silent signin opens a new screen, and answering that one with OK connects.
		gs("signin", "{\"silence\":false}");
		assertNotSame(declined, shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(connected());
		assertTrue(NativeSide.events.isEmpty());
		answer(12321, Activity.RESULT_OK);
		assertTrue(connected());
		signIn();
		// An unknown achievement name raises the unlock error with code 3001, and an unknown board
		// reports the submitted score in its error.
		gs("unlockAchievement", "{\"ach_name\":\"nope\",\"show_banner\":false}");
		assertEquals(3001, ev("onAchievementUnlockError").getInt("error_code"));
		gs("submitScore", "{\"board_name\":\"nope\",\"score\":5}");
		assertEquals(5, ev("onScoreSubmittedError").getInt("score"));
		try {
			// A span of 3 throws InvalidParameterException out of the call, while span 9 sent
			// before sign-in did not throw.
			gs("getMyScore", "{\"board_name\":\"best\",\"span\":3,\"collection_type\":0}");
			fail();
		} catch (InvalidParameterException expected) {
		}
		String[] shows = {"showAchievements", "showLeaderboard", "showAllLeaderboards"};
		int[] codes = {34423423, 578234, 578235};
		// Each round reconnects silently, opens one show screen, checks its request code and
		// answers it with 10001, which disconnects the player.
		for (int i = 0; i < 3; i++) {
			gs("signin", "{\"silence\":true}");
			assertTrue(connected());
			gs(shows[i], "{\"board_name\":\"best\"}");
			started(codes[i]);
			answer(codes[i], 10001);
			assertFalse(connected());
		}
	}
}
