package org.ralnevo.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnevo.lib.ralnevo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's C++ side: a Robolectric shadow of ralnevo's native
 * nativeRaiseRalneVoEvent. It prints each event as "event <sdk> <event> <data>" and keeps it.
 */
@Implements(ralnevo.class)
public class NativeSide {

	/** Each event as {sdk, event, data}, oldest first. */
	public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

	@Implementation
	protected static void nativeRaiseRalneVoEvent(String sdk, String event, String data) {
		// Events can arrive from any thread; the list is synchronized for that.
		System.out.println("event " + sdk + " " + event + " " + data);
		events.add(new String[] {sdk, event, data});
	}

	/** The data of the newest event of that name from that sdk, or null when there is none. */
	public static JSONObject last(String sdk, String event) throws JSONException {
		// Iterating a synchronized list needs its lock held, or an add from another thread could
		// interleave.
		synchronized (events) {
			for (int i = events.size() - 1; i >= 0; i--) {
				String[] e = events.get(i);
				if (e[0].equals(sdk) && e[1].equals(event)) {
					// Throws JSONException when the newest matching event's data is not a JSON
					// object; older matches are not tried.
					return new JSONObject(e[2]);
				}
			}
		}
		return null;
	}
}
