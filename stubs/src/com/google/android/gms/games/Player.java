// Stand-in for Play Games' Player: the local player.
package com.google.android.gms.games;

public class Player {
	public String getDisplayName() {
		return "Player";
	}
}
