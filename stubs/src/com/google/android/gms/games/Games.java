// Stand-in for Play Games' Games API: the local player, best scores per leaderboard id and the game's achievements, kept on the device.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import java.util.HashMap;
import java.util.Map;

public class Games {
	public static final Object API = new Object();
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();

	public static void signOut(GoogleApiClient c) {
		c.disconnect();
	}

	public static class Players {
		public static Player getCurrentPlayer(GoogleApiClient c) {
			return new Player();
		}
	}

	public static class Leaderboards {
		public static final Map<String, Long> scores = new HashMap<>();

		public static void submitScore(GoogleApiClient c, String leaderboardId, long score) {
			Long best = scores.get(leaderboardId);
			// A higher score always wins here, unlike Play Games, where a leaderboard may be set
			// so that a lower score is better.
			if (best == null || score > best)
				scores.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient c, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		}
	}
}
