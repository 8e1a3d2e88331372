// Stand-in for Play Games' Achievements API: the game's achievements are its achievement_* strings, kept on the device.
package com.google.android.gms.games.achievement;

import android.content.Context;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements {
	public interface LoadAchievementsResult {
		AchievementBuffer getAchievements();
	}

	static final Map<String, Achievement> all = new LinkedHashMap<>();

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient c, boolean forceReload) {
		if (all.isEmpty()) {
			Context x = c.getContext();
			try {
				for (Field f : Class.forName(x.getPackageName() + ".R$string").getFields())
					if (f.getName().startsWith("achievement_")) {
						String id = x.getString(f.getInt(null));
						all.put(id, new Achievement(id, f.getName()));
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AchievementBuffer b = new AchievementBuffer(new ArrayList<>(all.values()));
		return new PendingResult<LoadAchievementsResult>(() -> b);
	}

	public void reveal(GoogleApiClient c, String id) {
		Achievement a = all.get(id);
		if (a.state == Achievement.STATE_HIDDEN)
			a.state = Achievement.STATE_REVEALED;
	}

	public void increment(GoogleApiClient c, String id, int steps) {
		// Steps grow without limit and never unlock, unlike Play Games, which caps them at the
		// total and then unlocks.
		all.get(id).steps += steps;
	}
}
