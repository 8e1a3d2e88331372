// Stand-in for Play Games' Achievement: hidden until revealed, counting the steps incremented.
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_REVEALED = 1, STATE_HIDDEN = 2;
	final String id, name;
	int state = STATE_HIDDEN, steps;

	Achievement(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getAchievementId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public int getCurrentSteps() {
		return steps;
	}
}
