package org.ralnevo.test;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ralnevo.example.AppActivity;
import org.ralnevo.example.ExampleHost;
import org.ralnevo.example.NativeSide;
import org.ralnevo.lib.ralnevo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts AppActivity as a new game process would, on a device with the Play Store stand-in, and
 * calls ralnevo as the game's C++ side does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {

	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	/** What callCommand answers when the bridge reports that a command failed. */
	protected static final String FAILED = "{\"error\":\"Command failed\"}";

	@Before
	public void startGame() throws Exception {
		// ralnevo's plugin list is static and outlives each test; a new process starts with none.
		Field plugins = ralnevo.class.getDeclaredField("plugins");
		plugins.setAccessible(true);
		((List<?>) plugins.get(null)).clear();
		// Events of an earlier test would otherwise be read as this test's last event.
		NativeSide.events.clear();
		// The store goes in before the activity is built, so it is there from the first lifecycle
		// call.
		ExampleHost.installStore(new JSONArray(new String(Files.readAllBytes(Paths.get("example/store.json")), "UTF-8")));
		controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		activity = controller.get();
		// Lets work posted during startup run before the test begins.
		ExampleHost.settle();
	}

	/** Calls the command, lets the work it posted run, and gives back its parsed answer. */
	protected JSONObject call(String sdk, String func, String json) throws Exception {
		JSONObject result = new JSONObject(ralnevo.callCommand(sdk, func, json));
		ExampleHost.settle();
		return result;
	}
}
