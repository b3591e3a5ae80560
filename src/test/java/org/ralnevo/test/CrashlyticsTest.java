/*
 * Checks the crashlytics commands by reading back, in order, the lines logged under the
 * Crashlytics tag. Commands that succeed answer an empty JSON object. Missing or wrongly typed
 * arguments and unknown functions answer FAILED and add no line.
 */
package org.ralnevo.test;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CrashlyticsTest extends StartedGame {

	private List<String> report() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Crashlytics")) out.add(i.msg);
		return out;
	}

	/**
	 * Asserts that the command succeeded with an empty answer; failed asserts the FAILED answer
	 * instead.
	 */
	private void command(String func, String json) throws Exception {
		assertEquals("{}", call("crashlytics", func, json).toString());
	}

	private void failed(String func, String json) throws Exception {
		assertEquals(FAILED, call("crashlytics", func, json).toString());
	}

	@Test
	public void eachCommandReachesTheReport() throws Exception {
		command("log", "{\"msg\":\"level 2\"}");
		command("setBool", "{\"key\":\"b\",\"value\":true}");
		command("setDouble", "{\"key\":\"d\",\"value\":2.25}");
		command("setFloat", "{\"key\":\"f\",\"value\":1.5}");
		command("setInt", "{\"key\":\"i\",\"value\":7}");
		command("setUserIdentifier", "{\"identifier\":\"u1\"}");
		command("setUserName", "{\"name\":\"Ann\"}");
		command("setUserEmail", "{\"email\":\"a@b.c\"}");
		assertEquals(Arrays.asList("log level 2", "key b=true", "key d=2.25", "key f=1.5", "key i=7",
				"user id u1", "user name Ann", "user email a@b.c"), report());
	}

	@Test
	public void valuesAreReadAsWrittenAndBadArgsRecordNothing() throws Exception {
		// Each value is read as the setter's type: 7.9 truncates to 7, the long decimal rounds to
		// float precision as 0.12345679, and the string "true" reads as true.
		command("setInt", "{\"key\":\"i\",\"value\":7.9}");
		command("setFloat", "{\"key\":\"f\",\"value\":0.1234567891}");
		command("setBool", "{\"key\":\"b\",\"value\":\"true\"}");
		failed("setInt", "{\"key\":\"i\"}");
		failed("log", "{}");
		// A number is not accepted as a boolean, and crash answers FAILED as well; none of these
		// add a line.
		failed("setBool", "{\"key\":\"b\",\"value\":3}");
		failed("crash", "{}");
		assertEquals(Arrays.asList("key i=7", "key f=0.12345679", "key b=true"), report());
	}
}
