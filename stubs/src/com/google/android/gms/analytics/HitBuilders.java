// Stand-in for Google Analytics' HitBuilders: each builds a plain map of the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static class Hit {
		final Map<String, String> m = new HashMap<>();

		Hit(String type) {
			// Keys are plain names such as type, unlike Google Analytics, whose builders use
			// parameter keys such as &t and &ec.
			m.put("type", type);
		}

		public Map<String, String> build() {
			return m;
		}
	}

	public static class EventBuilder extends Hit {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String c) {
			m.put("category", c);
			return this;
		}

		public EventBuilder setAction(String a) {
			m.put("action", a);
			return this;
		}
	}

	public static class AppViewBuilder extends Hit {
		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class ExceptionBuilder extends Hit {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String d) {
			m.put("description", d);
			return this;
		}
	}
}
