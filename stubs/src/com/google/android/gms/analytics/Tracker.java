// Stand-in for Google Analytics' Tracker: keeps every hit sent (with the screen name set at the time) in Tracker.hits.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	public static final List<Map<String, String>> hits = new ArrayList<>();
	String screenName;

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> m = new HashMap<>(hit);
		m.put("screenName", screenName);
		hits.add(m);
	}
}
