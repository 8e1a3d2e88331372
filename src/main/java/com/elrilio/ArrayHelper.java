/*
 * Static checks, one overload per array element type, that report whether an array reference is
 * null or holds no elements; each overload has the same body.
 */
package com.elrilio;

public class ArrayHelper {
	public static boolean isNullOrEmpty(int[] arr) {
		// The null test short-circuits first, so length is read only on a non-null array; length 0
		// gives true, length 1 gives false.
		return arr == null || (arr != null && arr.length == 0);
	}

	public static boolean isNullOrEmpty(boolean[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}

	public static boolean isNullOrEmpty(char[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}

	public static boolean isNullOrEmpty(short[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}

	public static boolean isNullOrEmpty(long[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}

	public static boolean isNullOrEmpty(String[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}
	 
	public static boolean isNullOrEmpty(float[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}
	
	public static boolean isNullOrEmpty(double[] arr) {
		return arr == null || (arr != null && arr.length == 0);
	}
}
