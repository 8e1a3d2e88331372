/*
 * Static conversion helpers for an Android app: epoch-millisecond dates, byte counts and playback
 * positions become text; Base64 strings, byte arrays and streams become bitmaps and back; dp, sp
 * and other units become pixels through TypedValue; integers become Roman numerals; boxed values
 * are converted by reflection. Bitmaps can be mirrored or grayscaled and combined into state-list
 * drawables and ColorStateLists for enabled, pressed, selected and disabled states. Roman
 * conversion threads a small holder through thirteen greedy steps. The drawable builders call the
 * resource overloads, which call the Drawable overloads, which call the Bitmap overloads, so each
 * image decodes into a fresh bitmap.
 */
package com.elrilio;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Converter 
{

	public static boolean LOG_ENABLE = true;
	public static String  LOG_TAG    = "system.Converter";

	/**
	 * A new SimpleDateFormat is built on every call, so callers never share formatter state; ms is
	 * an epoch offset in milliseconds passed to Date.
	 */
	public static String toDateTime (String format, Locale locale, long ms) {
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat(format, locale);
		Date date = new Date(ms);
		return dateFormat.format(date);
	}

	/**
	 * Same as the overload above, but formats with the device's default locale.
	 */
	public static String toDateTime (String format, long ms) {
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		Date date = new Date(ms);
		return dateFormat.format(date);
	}

	/**
	 * Divides by 1024 at most twice with integer division, so fractions are dropped and MB is the
	 * largest suffix. For example, 2,000,000,000 bytes becomes 1953125 KB and then 1907, giving
	 * "1,907MB". Below 1024 no suffix is added.
	 */
	public static String byteToString (long byteInput) 
	{
		long count = byteInput;
		long scale = 1024;

		String suffix = null;
		if (count >= scale)
		{
			suffix = "KB"; 
			count /= scale;
			if (count >= scale)
			{
				suffix = "MB"; 
				count /= scale;
			}	
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(count));
		// Commas are inserted from the right in steps of three. "1907" has length 4, so the offset
		// starts at 1 and gives "1,907".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0)
		{
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer (long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours   = (int)( milliseconds / (1000*60*60));
		// Minutes come from what is left after whole hours, and seconds from what is left after
		// whole minutes. 3,725,000 ms gives 1 h, 2 min and 5 s, printed as "01:02:05". 65,000 ms
		// prints "01:05" because the hour field is left out when it is zero.
		int minutes = (int)((milliseconds % (1000*60*60)) / (1000*60));
		int seconds = (int)(((milliseconds % (1000*60*60)) % (1000*60) / 1000));

		// Add hours if there
		if (hours > 0)
		{
			if (hours < 10)
				finalTimerString += "0" + hours + ":";
			else
				finalTimerString += hours + ":";
		}

		// Prepending 0 to minutes if it is one digit
		if (minutes < 10)
			finalTimerString += "0" + minutes + ":";
		else
			finalTimerString += minutes + ":";

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10)
			secondsString = "0" + seconds;
		else
			secondsString = "" + seconds;

		finalTimerString += secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public static int getProgressPercentage (long currentDuration, long totalDuration)
	{
		Double percentage = (double) 0;
		// Both durations are cut to whole seconds before dividing. A current position of 45,500 ms
		// against 180,000 ms gives 45/180, which is 25.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds   = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double)currentSeconds) / totalSeconds) * 100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public static int progressToTimer (int progress, long totalDuration) {
		int currentDuration = 0;
		// The reverse of getProgressPercentage at whole-second precision: progress 25 with 180,000
		// ms gives 180 s, then 45 s, returned as 45,000 ms.
		totalDuration   = (int) (totalDuration / 1000);
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	/**
	 * A null bitmap gives an empty array instead of null. Otherwise the bitmap is compressed at
	 * quality 100 in the requested format.
	 */
	public static byte[] toArray (Bitmap bitmap, Bitmap.CompressFormat compressFormat) 
	{
		byte[] bitmapdata;
		if (bitmap == null) 
		{
			bitmapdata = new byte[0];
		}
		else 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(compressFormat, 100, baos);
			bitmapdata = baos.toByteArray();
		}
		return bitmapdata;
	}

	/**
	 * def supplies the component type for the new array and is returned unchanged when list is
	 * null. For example, toArray(list, new String[0]) yields a String[] of list.size() elements.
	 */
	public static <T> T[] toArray (ArrayList<T> list, T[] def) {
		if (list != null) {
			@SuppressWarnings("unchecked")
			T[] ts = (T[]) Array.newInstance(def.getClass().getComponentType(), list.size());
			for (int i = 0; i < ts.length; i++) {
				ts[i] = list.get(i);
			}
			def = ts;
		}
		return  def;
	}

	/**
	 * Copies the fixed-size list from toList into an ArrayList, so the result can grow and is not
	 * tied to the argument array.
	 */
	public static <T> ArrayList<T> toArrayList (T... array) {
		ArrayList<T> l = new ArrayList<T>();
		l.addAll(toList(array));
		return l;
	}

	/**
	 * Arrays.asList returns a fixed-size view backed by the array: setting an element writes into
	 * the array, while add or remove throws.
	 */
	public static <T> List<T> toList (T... array) {
		return Arrays.asList(array);
	}

	/**
	 * applyDimension returns a float, and the cast truncates it. At density 1.5, 3 dp gives 4.5
	 * and then 4 px.
	 */
	public static int DpToPx (Resources res, int dp) 
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
											  res.getDisplayMetrics());
	}

	/**
	 * Each side is converted and truncated on its own, and a new Margin is returned, so dp is not
	 * modified.
	 */
	public static Margin DpToPx (Resources res, Margin dp) 
	{
		int Left   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.Left, res.getDisplayMetrics());
		int Top    = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.Top, res.getDisplayMetrics());
		int Right  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.Right, res.getDisplayMetrics());
		int Bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.Bottom, res.getDisplayMetrics());
		return new Margin(Left, Top, Right, Bottom);
	}

	public static int SpToPx (Resources res, int sp) 
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
											  res.getDisplayMetrics());
	}

	/**
	 * val is read as being in destUnit, and the result is in pixels. The enum's instance method is
	 * called on destUnit with destUnit as its argument.
	 */
	public static float toUnit (Resources res, float val, Unit destUnit) {
		return TypedValue.applyDimension(destUnit.toTypedValue(destUnit), val, res.getDisplayMetrics() );
	}  

	/**
	 * Decodes with default options and then scales to exactly width by height. If decoding yields
	 * null, createScaledBitmap throws, and the catch turns that into a null result.
	 */
	public static Bitmap toBitmap (String image, int width, int height) 
	{
		Bitmap result = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			result = Bitmap.createScaledBitmap(toBitmap(image, options), width, height, true);
		}
		catch (Exception e) { e.getMessage(); }
		return result;
	}

	public static Bitmap toBitmap (String image) {
		return toBitmap(image, false);
	}

	/**
	 * inScaled defaults to false here, so the decoded bitmap keeps its pixel size.
	 */
	public static Bitmap toBitmap (String image, boolean inScaled) 
	{
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled  = inScaled;
			bitmap = toBitmap(image, options);
		}
		catch (Exception e) { e.getMessage(); }
		return bitmap;
	}

	/**
	 * Because inDensity and inTargetDensity are 0, no density scaling happens even though inScaled
	 * is true.
	 */
	public static Bitmap toBitmap (Resources res, String image) 
	{
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1; //If set to a value > 1, requests the decoder to subsample the original image, returning a smaller image to save memory.
			options.inScaled  = true; //When this flag is set, if inDensity and inTargetDensity are not 0, the bitmap will be scaled to match inTargetDensity when loaded, rather than relying on the graphics system scaling it each time it is drawn to a Canvas.
			options.inDensity = 0;    // The pixel density to use for the bitmap when this file is loaded.
			options.inTargetDensity = 0;
			bitmap = toBitmap(image, options);
		}
		catch (Exception e) { e.getMessage(); }
		return bitmap;
	}

	/**
	 * Every other string overload decodes through this one. If the bytes are not a decodable
	 * image, decodeByteArray returns null. Exceptions are logged and also give null.
	 */
	public static Bitmap toBitmap (String image, BitmapFactory.Options options) 
	{
		Bitmap bitmap = null;
		try
		{
			byte[] encodeByte = Base64.decode(image, android.util.Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);
		} 
		catch(Exception e) 
		{
			Log.e ("Convert.toBitmap()", e.toString());
		}
		return bitmap;
	}

	/**
	 * There is no catch here: a null array throws, and undecodable bytes give null.
	 */
	public static Bitmap toBitmap (byte[] buff) {
		return BitmapFactory.decodeByteArray(buff, 0, buff.length);
	}

	/**
	 * The stream is closed after decoding succeeds. Any exception is printed and gives null. The
	 * logged sizes come from available(), read three times.
	 */
	public static Bitmap toBitmap (InputStream in) 
	{
		Bitmap bmp = null;
		try 
		{
			Log.d("Convert.StreamToBitmap()", 
				  "Size image: " + in.available() + " byte \t| " + 
				  in.available()/1024 + " Kb \t| " + in.available()/1024/1024 + " Mb");
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Draws the source through a color matrix with saturation 0 onto a new ARGB_8888 bitmap of the
	 * same size; the source bitmap is left unchanged.
	 */
	public static Bitmap toGrayscale(Bitmap bmp) 									  
	{
		Bitmap bmpGrayscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmp, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Sets the filter on the passed drawable itself and returns that same object, so callers that
	 * need an untouched original must pass a separate instance.
	 */
	public static Drawable toGrayscale (Drawable drawable) 
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawable;
	} 

	/**
	 * Every line, including the last, is followed by the platform line separator, so the result
	 * always ends with one when the input has any text. Bytes are decoded with the default
	 * charset, and the stream is left open.
	 */
	public static String toString (InputStream inputStream) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String l;
		StringBuffer sb = new StringBuffer("");
		String nl = System.getProperty("line.separator");
		while ((l = in.readLine()) != null) 
		{
			sb.append (l + nl);
		}
		return sb.toString();
	}

	/**
	 * Always encodes as PNG, whatever format the bitmap came from.
	 */
	public static String toString(Bitmap bmp) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		return Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
	}

	/**
	 * Drawables that are not BitmapDrawable are drawn into a new 48 by 48 bitmap, so their own
	 * size is ignored.
	 */
	public static String toString(Drawable d) 
	{
		Bitmap bmp;
		String result;
		if (d instanceof BitmapDrawable) 
		{
			bmp = ((BitmapDrawable)d).getBitmap();
		}
		else 
		{
			bmp = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			d.setBounds(0, 0, c.getWidth(), c.getHeight());
			d.draw(c);
		}
		result = toString(bmp);
		return result;
	}

	/**
	 * Преобразование типов.
	 */
	public static Object ConvertTo (Class<?> toType, Object value) 
	{
		// Both types are boxed first, so int.class and Integer.class compare as equal. A null
		// value throws here.
		Class<?> valueType = FilterKeyType(value.getClass());
		Class<?> _toType = FilterKeyType(toType);
		toType = _toType != null ? _toType : toType;
		// если требуется тип данных ключа.
		if (!valueType.equals(toType) && !valueType.isAssignableFrom(toType))
		{
			try 
			{
				value = toType.cast(value);
			} 
			catch (Exception e) 
			{
				try 
				{
					Method m = toType.getMethod("valueOf", String.class);
					if (m != null) 
					{
						// invoke passes value unchanged, so it succeeds only when value is a
						// String. For example, an Integer going to Long throws here and gives
						// null.
						value =  m.invoke(null, value);
					}
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					value =  null;
				}
			}
		}
		return value;
	}

	/**
	 * Фильтрация типа ключа.
	 */
	public static Class<?> FilterKeyType (Class<?> type) 
	{
		// Maps each of the eight primitive classes to its wrapper. void.class and any
		// non-primitive class are returned unchanged.
		if (type.isPrimitive()) 
		{
			if (type.equals(int.class)) 
			{
				type = Integer.class;
			} 
			else if (type.equals(long.class)) 
			{
				type = Long.class;
			} 
			else if (type.equals(byte.class)) 
			{
				type = Byte.class;
			} 
			else if (type.equals(short.class)) 
			{
				type = Short.class;
			} 
			else if (type.equals(float.class)) 
			{
				type = Float.class;
			} 
			else if (type.equals(double.class)) 
			{
				type = Double.class;
			} 
			else if (type.equals(boolean.class)) 
			{
				type = Boolean.class;
			} 
			else if (type.equals(char.class)) 
			{
				type = Character.class;
			}
		}
		return type;
	}

	public static String toRoman (int num) 
	{
		// Steps run from 1000 down to 1, each taking the remainder the previous one left; the
		// subtractive pairs have steps of their own. 14 gives "X" with 4 left, then "IV", so
		// "XIV". Zero yields "".
		roman r = convertRoman(num, 1000, "M");
		r = convertRoman(r, 900, "CM");
		r = convertRoman(r, 500, "D");
		r = convertRoman(r, 400, "CD");
		r = convertRoman(r, 100, "C");
		r = convertRoman(r, 90, "XC");
		r = convertRoman(r, 50, "L");
		r = convertRoman(r, 40, "XL");
		r = convertRoman(r, 10, "X");
		r = convertRoman(r, 9, "IX");
		r = convertRoman(r, 5, "V");
		r = convertRoman(r, 4, "IV");
		r = convertRoman(r, 1, "I");
		return r.strResult;
	}

	/**
	 * One greedy step: appends charVal once per whole multiple of intVal and passes the remainder
	 * on. At V and X, a value exactly one below intVal becomes a subtractive pair, e.g. 9 at 10
	 * gives "IX" with remainder 0.
	 */
	static roman convertRoman (int num, int intVal, String charVal) 
	{
		// A zero remainder makes every later step a no-op, which ends the chain early in effect.
		// Negative input never reaches f >= 1, so it gives "".
		float f;
		int i;
		roman r;
		String s = "";
		r = new roman();
		if (num == 0) 
		{
			r.intResult = 0;
			r.strResult = "";
		} 
		else 
		{
			if ((intVal == 5 || intVal == 10) && num == intVal - 1) 
			{
				r.intResult = 0;
				r.strResult = "I" + charVal;
			} 
			else 
			{ 
				// The truncated quotient is the repeat count. 2024 at the 1000 step gives f =
				// 2.024, so "MM" with remainder 24.
				f = (float)num / (float)intVal;
				if (f >= 1) 
				{
					for (i = 0; i < (int)f; i += 1) 
					{
						s += charVal;
					}
				}
				r.intResult = (num % intVal) % intVal;
				r.strResult = s;
			}    
		}
		return r;
	}

	static roman convertRoman (roman r, int intVal, String charVal) 
	{
		// Runs one step on the previous remainder and appends its text after the text built so
		// far, so step order sets numeral order.
		roman r2 = convertRoman(r.intResult, intVal, charVal);
		r2.strResult = r.strResult + r2.strResult;
		return r2;
	}

	/**
	 * Mirrors around the vertical axis. createBitmap applies the matrix and returns a new,
	 * filtered bitmap, leaving src untouched.
	 */
	public static Bitmap flipHorizontal (Bitmap src) {
		Bitmap result = null;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// mirror horizontally
		matrix.preScale(-1.0f, 1.0f);
		// create the flipped bitmap
		result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		return result;
	}

	public static Bitmap flipHorizontal (Drawable src) {
		Bitmap result = null;
		// Only BitmapDrawable is handled; any other drawable gives null.
		if (src instanceof BitmapDrawable) {
			result = flipHorizontal (((BitmapDrawable)src).getBitmap());
		}
		return result;
	}

	public static Bitmap flipVertical (Drawable src) 
	{
		// Needs a BitmapDrawable, because the cast is unconditional.
		return flipVertical (((BitmapDrawable)src).getBitmap());
	}

	/**
	 * Rows are tried in order and the first match wins. An enabled view that is both pressed and
	 * selected matches neither of the first two rows, so it gets enableColor.
	 */
	public static ColorStateList toColorStateList (int enableColor, int pressedColor, int selectedColor, int disableColor) {   				  
		return new ColorStateList (
								   new int[][] {                                                
			new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_selected},
			new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_selected},
			new int[]{android.R.attr.state_enabled},
			new int[]{-android.R.attr.state_enabled}
		},
		new int[]{                                                 
			pressedColor,
			selectedColor,
			enableColor,
			disableColor
		}
								   );
	}

	public static ColorStateList toColorStateList (int enableColor, int pressedColor, int selectedColor) {   				  
		// The disabled state reuses enableColor.
		return toColorStateList (enableColor, pressedColor, selectedColor, enableColor); 
	}

	public static ColorStateList toColorStateList (int enableColor, int pressedColor) {   				  
		// The selected state reuses pressedColor, and the disabled state reuses enableColor.
		return toColorStateList (enableColor, pressedColor, pressedColor, enableColor); 
	}

	public static ColorStateList toColorStateList (int colors) {   				  
		return toColorStateList (colors, colors, colors, colors); 
	}

	/**
	 * colors[0] is for disabled, [1] for normal, [2] for pressed, and [3] for selected, with [2]
	 * also used for selected when fewer than four are given. At least three values are required.
	 * Enabled with both pressed and selected matches none of the four entries.
	 */
	public static StateListDrawable toStateListDrawable (int... colors) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState (new int[]{ -android.R.attr.state_enabled },  
						 new ColorDrawable(colors[0]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, new ColorDrawable(colors[1]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, new ColorDrawable(colors[2]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  android.R.attr.state_selected }, new ColorDrawable(colors[colors.length <= 3 ? 2 : 3])); 
		return states;                            
	} 

	/**
	 * Uses the same index layout and three-value minimum as the color overload, with resource ids
	 * in place of colors.
	 */
	public static StateListDrawable toStateListDrawable (Resources res, int... resIds) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState (new int[]{ -android.R.attr.state_enabled },  
						 res.getDrawable(resIds[0]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, res.getDrawable(resIds[1]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, res.getDrawable(resIds[2]));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  android.R.attr.state_selected }, res.getDrawable(resIds[resIds.length <= 3 ? 2 : 3])); 
		return states;                            
	} 

	public static BitmapDrawable flipHorizontal (Resources res, int resId) {
		// When the resource is not a BitmapDrawable, the inner flip returns null, and the wrapper
		// holds a null bitmap.
		return new BitmapDrawable (res, flipHorizontal(res.getDrawable(resId)));
	}

	public static StateListDrawable flipHorizontal (Resources res, int normal, int pressed) 
	{
		StateListDrawable states = new StateListDrawable();
		// Each flipHorizontal(res, id) call builds a new bitmap drawable, so grayscaling the
		// disabled copy leaves the enabled entry in colour. Entries are matched in the order
		// added, and the first match wins.
		states.addState (new int[]{ -android.R.attr.state_enabled },
						 toGrayscale(flipHorizontal(res, normal))); 
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, flipHorizontal(res, normal));
		// This entry does not exclude selected, so enabled, pressed and selected together shows
		// the pressed image.
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, flipHorizontal(res, pressed));    
		return states; 
	}   

	public static StateListDrawable flipHorizontal (Resources res, int normal, int pressed, int selected) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState (new int[]{ -android.R.attr.state_enabled },
						 toGrayscale(flipHorizontal(res, normal))); 
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, flipHorizontal(res, normal));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, flipHorizontal(res, pressed));  
		// Listed after pressed, so when both are set the pressed image wins.
		states.addState (new int[]{ android.R.attr.state_enabled,
									android.R.attr.state_selected }, flipHorizontal(res, selected));								   
		return states; 
	}

	public static StateListDrawable flipHorizontal (Resources res, Drawable normal, Drawable pressed, Drawable selected) 
	{
		StateListDrawable states = new StateListDrawable() ;
		// normal is flipped a second time for the disabled entry so that grayscaling that copy
		// cannot change dn. Each argument must be a BitmapDrawable for its flip to return a
		// bitmap.
		final Drawable dn = new BitmapDrawable(res, flipHorizontal (normal));
		final Drawable dp = new BitmapDrawable(res, flipHorizontal (pressed));
		final Drawable ds = new BitmapDrawable(res, flipHorizontal (selected));
		states.addState (new int[]{ -android.R.attr.state_enabled },
						 toGrayscale(new BitmapDrawable(res, flipHorizontal (normal)))); 
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed, 
							  -android.R.attr.state_selected }, dn);
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, dp);
		states.addState (new int[]{ android.R.attr.state_enabled,
									android.R.attr.state_selected }, ds);
		return states; 
	}

	public static BitmapDrawable flipVertical (Resources res, int resId) 
	{
		// Unlike the horizontal version, a drawable that is not a BitmapDrawable fails the cast
		// inside flipVertical(Drawable) instead of giving null.
		return new BitmapDrawable (res, flipVertical(res.getDrawable(resId)));
	}

	public static StateListDrawable flipVertical (Resources res, int normal, int pressed) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState (new int[]{ -android.R.attr.state_enabled }, 
						 toGrayscale (flipVertical (res, normal)));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, flipVertical (res, normal));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, flipVertical (res, pressed));    
		return states; 
	} 

	public static StateListDrawable flipVertical (Resources res, int normal, int pressed, int selected) 
	{
		StateListDrawable states = new StateListDrawable();
		states.addState (new int[]{ -android.R.attr.state_enabled }, 
						 toGrayscale (flipVertical (res, normal)));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, flipVertical (res, normal));
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, flipVertical (res, pressed));  
		states.addState (new int[]{ android.R.attr.state_enabled,
									android.R.attr.state_selected }, flipVertical (res, selected));  								  
		return states; 
	}

	public static StateListDrawable flipVertical (Resources res, Drawable normal, Drawable pressed, Drawable selected) 
	{
		StateListDrawable states = new StateListDrawable() ;
		// A second flipped copy of normal is made for the grayscaled disabled entry, so dn keeps
		// its colour.
		final Drawable dn = new BitmapDrawable(res, flipVertical (normal));
		final Drawable dp = new BitmapDrawable(res, flipVertical (pressed));
		final Drawable ds = new BitmapDrawable(res, flipVertical (selected));
		states.addState (new int[]{ -android.R.attr.state_enabled }, 
						 toGrayscale(new BitmapDrawable(res, flipVertical (normal)))); 
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  -android.R.attr.state_pressed,
							  -android.R.attr.state_selected }, dn);
		states.addState (new int[]{ android.R.attr.state_enabled, 
							  android.R.attr.state_pressed }, dp);
		states.addState (new int[]{ android.R.attr.state_enabled,
									android.R.attr.state_selected }, ds);								   
		return states; 
	}

	/**
	 * preScale(1, -1) mirrors top to bottom. The matrix version of createBitmap returns a new
	 * bitmap, leaving src as it was.
	 */
	public static Bitmap flipVertical (Bitmap src) {
		Bitmap result = null;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// mirror vertically
		matrix.preScale (1.0f, -1.0f);
		// create the flipped bitmap
		result = Bitmap.createBitmap (src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		return result;
	}

	/**
	 * Holder passed along the Roman steps: intResult is the remainder still to convert, and
	 * strResult is the numeral text built so far.
	 */
	static class roman 
	{
	  public int intResult;
	  public String strResult;
	}

	/**
	 * Contract for types that produce a JSONObject and fill themselves from one.
	 */
	public static interface IJSONObjectConverter 
	{
		JSONObject toJSONObject();
		void fromJSON (JSONObject json);
	}

	/**
	 * Contract for types that produce a JSONArray and fill themselves from one.
	 */
	public static interface IJSONArrayConverter 
	{
		JSONArray toJSONArray();
		void fromJSON (JSONArray json);
	}

	/**
	 * Each constant stands for one TypedValue complex unit, and the two methods convert between
	 * them in both directions.
	 */
	public static enum Unit 
	{
		dip, in, mm, pt, px, sp;
		
		/**
		 * Codes other than the six listed give null. Because this is an instance method, it has to
		 * be called on some constant.
		 */
		Unit from (int typedValue) {
			Unit unit = null;
			switch (typedValue) 
			{
				case TypedValue.COMPLEX_UNIT_DIP:
					unit = Unit.dip;
					break;
				case TypedValue.COMPLEX_UNIT_MM:
					unit = Unit.mm;
					break;
				case TypedValue.COMPLEX_UNIT_IN:
					unit = Unit.in;
					break;
				case TypedValue.COMPLEX_UNIT_PT:
					unit = Unit.pt;
					break;
				case TypedValue.COMPLEX_UNIT_PX:
					unit = Unit.px;
					break;
				case TypedValue.COMPLEX_UNIT_SP:
					unit = Unit.sp;
					break;
				default:
					break;
			}
			return unit;
		}

		/**
		 * Ignores this and maps only the argument, which is why toUnit passes destUnit twice.
		 */
		int toTypedValue (Unit val) {
			int typedValue = 0;
			switch (val) 
			{
				case px:
					typedValue = TypedValue.COMPLEX_UNIT_PX;
					break;
				case pt:
					typedValue = TypedValue.COMPLEX_UNIT_PT;
					break;
				case mm:
					typedValue = TypedValue.COMPLEX_UNIT_MM;
					break;
				case in:
					typedValue = TypedValue.COMPLEX_UNIT_IN;
					break;
				case dip:
					typedValue = TypedValue.COMPLEX_UNIT_DIP;
					break;
				case sp:
					typedValue = TypedValue.COMPLEX_UNIT_SP;
					break;
				default:
					break;
			}
			return typedValue;
		}
	}
}
