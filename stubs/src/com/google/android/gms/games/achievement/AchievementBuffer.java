// Stand-in for Play Games' AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.List;

/**
 * Unlike Play Games' DataBuffer, this needs no release().
 */
public class AchievementBuffer {
	final List<Achievement> list;

	AchievementBuffer(List<Achievement> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Achievement get(int i) {
		return list.get(i);
	}
}
