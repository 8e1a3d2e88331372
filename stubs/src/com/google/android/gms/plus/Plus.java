// Stand-in for Google Play services' Google+ API (Plus): the API handle and login scope.
package com.google.android.gms.plus;

public class Plus {
	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
