package org.ralnevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralnevo.lib.ralnevo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part: installs the Play Store and Remote Config server stand-ins, starts
 * AppActivity and runs each line of a command file. Run it with:
 * mvn -q test -Dtest=ExampleHost [-Dcommands=FILE] [-Dstore=FILE] [-Dremoteconfig=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	/** Puts the Play Store stand-in, selling these SKU details, behind the billing service intent. */
	public static void installStore(JSONArray products) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding the billing intent now reaches this PlayStore, which sells exactly the given SKU
		// details.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.android.vending", PlayStore.class.getName()), new PlayStore(RuntimeEnvironment.getApplication(), products));
	}

	/** Sets up the Remote Config server stand-in with these parameters published for the app. */
	public static void installRemoteConfig(JSONObject published) throws JSONException {
		Map<String, String> params = new HashMap<>();
		// Every published value is read with getString, so numbers and booleans reach the server
		// as text.
		for (Iterator<String> keys = published.keys(); keys.hasNext(); ) {
			String key = keys.next();
			params.put(key, published.getString(key));
		}
		FirebaseRemoteConfig.setServer(params);
	}

	/** The person answers a screen; Play services hears the answer to its own sign-in screen first. */
	public static void answer(Activity activity, int requestCode, int resultCode) {
		ShadowActivity.IntentSenderRequest sender = shadowOf(activity).getLastIntentSenderRequest();
		// Only a pending sign-in screen with the same request code gets the answer first; any
		// other result goes straight to onActivityResult.
		if (sender != null && sender.requestCode == requestCode) {
			ConnectionResult.answerSignInScreen(activity, sender.intentSender, resultCode);
		}
		shadowOf(activity).callOnActivityResult(requestCode, resultCode, null);
	}

	/** The contents of the file that this system property names, else of the default file. */
	private static String file(String property, String fallback) throws IOException {
		// The file is read as UTF-8; a missing property falls back to the path relative to the
		// working directory.
		return new String(Files.readAllBytes(Paths.get(System.getProperty(property, fallback))), "UTF-8");
	}

	/** Lets posted work run, and waits a bounded while for background work to post its own. */
	public static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Ends after 10 idle rounds in a row, or after 200 rounds at most, that is 100 ms to about
		// 2 s of 10 ms sleeps.
		for (int quiet = 0, round = 0; quiet < 10 && round < 200; round++) {
			quiet = looper.isIdle() ? quiet + 1 : 0;
			looper.idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception {
		// Android log lines go to standard output with the events and command answers.
		ShadowLog.stream = System.out;
		installStore(new JSONArray(file("store", "example/store.json")));
		installRemoteConfig(new JSONObject(file("remoteconfig", "example/remote_config.json")));
		// A device installs only signed packages: fixed bytes stand for the game's signing certificate.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("0123456789abcdef")};
		// create, start and resume run AppActivity's onCreate, so the bridges are registered and
		// ralnevo is started before any command.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		ShadowActivity screen = shadowOf(controller.get());
		ShadowActivity.IntentSenderRequest lastSender = null;
		// Stays -1 until a screen has been started for a result, so an early "result" answers
		// request code -1.
		int pending = -1;
		try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("commands", "example/commands.txt")))) {
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				// A limit of 3 keeps the JSON argument whole: "sdk cmd {"a": 1}" splits into
				// "sdk", "cmd" and "{"a": 1}".
				String[] part = line.split("\\s+", 3);
				switch (part[0]) {
					case "result": answer(controller.get(), pending, Integer.parseInt(part[1])); break;
					case "pause": controller.pause(); break;
					case "resume": controller.resume(); break;
					case "stop": controller.stop(); break;
					case "start": controller.restart(); break;
					case "back": controller.get().onBackPressed(); break;
					// Any other first word is a ralnevo command; a missing JSON argument is sent
					// as "{}".
					default:
						System.out.println(part[0] + " " + part[1] + " -> " + ralnevo.callCommand(part[0], part[1], part.length > 2 ? part[2] : "{}"));
				}
				// Background work from the command gets time to post its results before screens
				// are looked for.
				settle();
				// All screens started in this step are drained; the last one's request code is the
				// one the next "result" answers.
				for (ShadowActivity.IntentForResult started; (started = screen.getNextStartedActivityForResult()) != null; ) {
					pending = started.requestCode;
				}
				// Compared by identity: only a new IntentSender request changes pending, and it
				// wins over an activity started in the same step.
				if (screen.getLastIntentSenderRequest() != lastSender) {
					lastSender = screen.getLastIntentSenderRequest();
					pending = lastSender.requestCode;
				}
			}
		}
		// Runs the rest of the lifecycle so ralnevo's onPause, onStop and onDestroy run too.
		controller.pause().stop().destroy();
	}
}
