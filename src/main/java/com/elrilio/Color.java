package com.elrilio;

/**
 * Adds named colors and brightness helpers to android.graphics.Color.
 */
public class Color extends android.graphics.Color{
	public final static int ORANGE = Color.rgb(0xff , 0x66, 0x00);
	public final static int ORANGE_RED = Color.rgb(0xff , 0x45, 0x00);
	public final static int GRAY = Color.rgb(0x66 , 0x66, 0x66);
	public final static int GRAY_DARK = Color.rgb(0x80 , 0x80, 0x80);
	public final static int GRAY_LIGHT = Color.rgb(0xcd , 0xcd, 0xcd);
	public final static int HOLO_BLUE_LIGHT = parseColor("#ff33b5e5");
	public final static int HOLO_BLUE_BRIGHT = parseColor("#ff00ddff");
	public final static int HOLO_BLUE_DARK = parseColor("#ff0099cc");
	public final static int GREEN_DARK = parseColor("#ff008000");
	public final static int YELLOW_DARK = parseColor("#ff808000");
	/**
	 * color get darker or lighter
	 * @param color the color to adjust
	 * @param d positive to lighter, negative to darker, 0~255
	 * @return the adjusted color
	 */
	public static final int drgb(int color , int d){
		// Alpha is kept. Red, green and blue each move by d and are clamped, so 0xff336699 with d
		// = 0x40 gives 0xff73a6d9.
		return Color.argb(Color.alpha(color), clamp(red(color), d),
						clamp(green(color), d), clamp(blue(color), d));
	}
	/**
	 * color and alpha get darker or lighter
	 * @param color the color to adjust
	 * @param d positive to lighter, negative to darker, 0~255
	 * @return the adjusted color
	 */
	public static final int dargb(int color , int d){
		// Alpha moves by d as well, so a negative d also makes the color more transparent.
		return Color.argb(clamp(alpha(color), d), clamp(red(color), d),
				clamp(green(color), d), clamp(blue(color), d));
	}
	/**
	 * Clamps val + d to 0..255. For example, 0xf0 + 0x20 = 0x110 becomes 0xff, and 0x10 - 0x20
	 * becomes 0.
	 */
	private static final int clamp(int val, int d){
		return val + d < 0 ? 0 : val + d > 0xff ? 0xff : val + d;
	}
}
