// Stand-in for Play Games' GamesActivityResultCodes.
package com.google.android.gms.games;

public class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001, RESULT_SIGN_IN_FAILED = 10002, RESULT_NETWORK_FAILURE = 10006;
}
