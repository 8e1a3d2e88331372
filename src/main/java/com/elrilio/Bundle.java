package com.elrilio;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Set;

/**
 * Parcelable wrapper around android.os.Bundle. All data lives in the wrapped bundle, and the put
 * methods return this so calls can be chained.
 */
public class Bundle implements Parcelable, Cloneable {
	android.os.Bundle bundle;
	public Bundle(){
		this(new android.os.Bundle());
	}
	public Bundle(android.os.Bundle bundle){
		this.bundle = bundle;
	}
	/**
	 * The wrapped android.os.Bundle is shared, not copied, so writes through either wrapper show
	 * in both. Use clone() to get a separate mapping.
	 */
	public Bundle(Bundle bundle){
		this(bundle.bundle);
	}
	public void clear() {
		bundle.clear();
	}
	@Override
	public Object clone() {
		// android.os.Bundle.clone copies the mapping but not the values it holds, so mutable
		// values such as arrays stay shared between the two copies.
		return new Bundle((android.os.Bundle)bundle.clone());
	}
	public boolean containsKey(String key) {
		return bundle.containsKey(key);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public Object get(String key) {
		return bundle.get(key);
	}
	public boolean getBoolean(String key) {
		return bundle.getBoolean(key);
	}
	public boolean getBoolean(String key, boolean defaultValue) {
		return bundle.getBoolean(key, defaultValue);
	}
	public boolean[] getBooleanArray(String key) {
		return bundle.getBooleanArray(key);
	}
	/**
	 * This always returns a new wrapper, even when the key is absent or holds another type. In
	 * that case the wrapped bundle is null, so check containsKey first.
	 */
	public Bundle getBundle(String key) {
		return new Bundle(bundle.getBundle(key));
	}
	public byte getByte(String key) {
		return bundle.getByte(key);
	}
	public byte getByte(String key, byte defaultValue) {
		return bundle.getByte(key, defaultValue);
	}
	public byte[] getByteArray(String key) {
		return bundle.getByteArray(key);
	}
	public char getChar(String key) {
		return bundle.getChar(key);
	}
	public char getChar(String key, char defaultValue) {
		return bundle.getChar(key, defaultValue);
	}
	public char[] getCharArray(String key) {
		return bundle.getCharArray(key);
	}
	public CharSequence getCharSequence(String key) {
		return bundle.getCharSequence(key);
	}
	public double getDouble(String key) {
		return bundle.getDouble(key);
	}
	public double getDouble(String key, double defaultValue) {
		return bundle.getDouble(key, defaultValue);
	}
	public double[] getDoubleArray(String key) {
		return bundle.getDoubleArray(key);
	}
	public float getFloat(String key) {
		return bundle.getFloat(key);
	}
	public float getFloat(String key, float defaultValue) {
		return bundle.getFloat(key, defaultValue);
	}
	public float[] getFloatArray(String key) {
		return bundle.getFloatArray(key);
	}
	public int getInt(String key) {
		return bundle.getInt(key);
	}
	public int getInt(String key, int defaultValue) {
		return bundle.getInt(key, defaultValue);
	}
	public int[] getIntArray(String key) {
		return bundle.getIntArray(key);
	}
	public ArrayList<Integer> getIntegerArrayList(String key) {
		return bundle.getIntegerArrayList(key);
	}
	public long getLong(String key) {
		return bundle.getLong(key);
	}
	public long getLong(String key, long defaultValue) {
		return bundle.getLong(key, defaultValue);
	}
	public long[] getLongArray(String key) {
		return bundle.getLongArray(key);
	}
	public <T extends Parcelable> T getParcelable(String key) {
		return bundle.getParcelable(key);
	}
	public Parcelable[] getParcelableArray(String key) {
		return bundle.getParcelableArray(key);
	}
	public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key) {
		return bundle.getParcelableArrayList(key);
	}
	public Serializable getSerializable(String key) {
		return bundle.getSerializable(key);
	}
	public short getShort(String key) {
		return bundle.getShort(key);
	}
	public short getShort(String key, short defaultValue) {
		return bundle.getShort(key, defaultValue);
	}
	public short[] getShortArray(String key) {
		return bundle.getShortArray(key);
	}
	public <T extends Parcelable> SparseArray<T> getSparseParcelableArray(
			String key) {
		return bundle.getSparseParcelableArray(key);
	}
	public String getString(String key) {
		return bundle.getString(key);
	}
	public String[] getStringArray(String key) {
		return bundle.getStringArray(key);
	}
	public ArrayList<String> getStringArrayList(String key) {
		return bundle.getStringArrayList(key);
	}
	public boolean hasFileDescriptors() {
		return bundle.hasFileDescriptors();
	}
	public boolean isEmpty() {
		return bundle.isEmpty();
	}
	public Set<String> keySet() {
		return bundle.keySet();
	}
	public Bundle put(String key, Object value){
		// A null value is skipped: any existing entry for the key stays as it was, and this is
		// returned. The runtime class picks the branch, so a boxed Integer is stored with putInt.
		return value != null ? put(value.getClass() , key, value) : this;
	}
	@SuppressWarnings("unchecked")
	public Bundle put(Class<?> clazz, String key, Object value) {
		Bundle b = this;
		//array type
		if(clazz.isArray()){
			// A boxed array is first copied into the matching primitive array.
			for (Class<?> p : new Class<?>[]{int.class, byte.class, boolean.class, long.class, short.class, float.class, double.class, char.class})
				if (value instanceof Object[] && value.getClass().getComponentType().equals(Converter.FilterKeyType(p))) {
					Object a = Array.newInstance(p, ((Object[]) value).length);
					for (int i = 0; i < ((Object[]) value).length; i++) Array.set(a, i, ((Object[]) value)[i]);
					value = a;
				}
			if(clazz.equals(int[].class) || clazz.equals(Integer[].class)){
				b = putIntArray(key, (int[])value);
			}
			else if(clazz.equals(byte[].class) || clazz.equals(Byte[].class)){
				b = putByteArray(key, (byte[])value);
			}
			else if(clazz.equals(boolean[].class) || clazz.equals(Boolean[].class)){
				b = putBooleanArray(key, (boolean[])value);
			}
			else if(clazz.equals(long[].class) || clazz.equals(Long[].class)){
				b = putLongArray(key, (long[])value);
			}
			else if(clazz.equals(short[].class) || clazz.equals(Short[].class)){
				b = putShortArray(key, (short[])value);
			}
			else if(clazz.equals(float[].class) || clazz.equals(Float[].class)){
				b = putFloatArray(key, (float[])value);
			}
			else if(clazz.equals(double[].class) || clazz.equals(Double[].class)){
				b = putDoubleArray(key, (double[])value);
			}
			else if(clazz.equals(char[].class) || clazz.equals(Character[].class)){
				b = putCharArray(key, (char[])value);
			}
			else if(clazz.equals(String[].class)){
				b = putStringArray(key, (String[])value);
			}
			else if(Parcelable[].class.isAssignableFrom(clazz)){
				b = putParcelableArray(key, (Parcelable[])value);
			}
		}
		else{
			if(clazz.equals(int.class) || clazz.equals(Integer.class)){
				b = putInt(key, (Integer)value);
			}
			else if(clazz.equals(byte.class) || clazz.equals(Byte.class)){
				b = putByte(key, (Byte)value);
			}
			else if(clazz.equals(boolean.class) || clazz.equals(Boolean.class)){
				b = putBoolean(key, (Boolean)value);
			}
			else if(clazz.equals(long.class) || clazz.equals(Long.class)){
				b = putLong(key, (Long)value);
			}
			else if(clazz.equals(short.class) || clazz.equals(Short.class)){
				b = putShort(key, (Short)value);
			}
			else if(clazz.equals(float.class) || clazz.equals(Float.class)){
				b = putFloat(key, (Float)value);
			}
			else if(clazz.equals(double.class) || clazz.equals(Double.class)){
				b = putDouble(key, (Double)value);
			}
			else if(clazz.equals(char.class) || clazz.equals(Character.class)){
				b = putChar(key, (Character)value);
			}
			else if(clazz.equals(String.class)){
				b = putString(key, (String)value);
			}
			else if(clazz.equals(android.os.Bundle.class)){
				b = putBundle(key, (android.os.Bundle)value);
			}
			else if(CharSequence.class.isAssignableFrom(clazz)){
				b = putCharSequence(key, (CharSequence)value);
			}
			else if(Parcelable.class.isAssignableFrom(clazz)){
				b = putParcelable(key, (Parcelable)value);
			}
			else if(Serializable.class.isAssignableFrom(clazz)){
				b = putSerializable(key, (Serializable)value);
			}
		}
		return b;
	}

	/**
	 * Copies any entries from the given Bundle into this one, overwriting
	 * previous entries in case of conflict.
	 * 
	 * @param bundle
	 *            android.os.Bundle from which to copy
	 */
	public Bundle putAll(android.os.Bundle bundle) {
		this.bundle.putAll(bundle);
		return this;
	}
	/**
	 * Inserts a boolean value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a boolean
	 */
	public Bundle putBoolean(String key, boolean value) {
		bundle.putBoolean(key, value);
		return this;
	}
	/**
	 * Inserts a boolean array value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a boolean array object, or null
	 */
	public Bundle putBooleanArray(String key, boolean[] arr) {
		bundle.putBooleanArray(key, arr);
		return this;
	}
	/**
	 * Inserts a Bundle value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param bundle
	 *            a Bundle object, or null
	 */
	public Bundle putBundle(String key, android.os.Bundle bundle) {
		this.bundle.putBundle(key, bundle);
		return this;
	}
	/**
	 * Inserts a Byte value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Byte
	 */
	public Bundle putByte(String key, byte value) {
		bundle.putByte(key, value);
		return this;
	}
	/**
	 * Inserts a byte array value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a byte array object, or null
	 */
	public Bundle putByteArray(String key, byte[] arr) {
		bundle.putByteArray(key, arr);
		return this;
	}
	/**
	 * Inserts a Character value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Character
	 */
	public Bundle putChar(String key, char value) {
		bundle.putChar(key, value);
		return this;
	}
	/**
	 * Inserts a char array value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a char array object, or null
	 */
	public Bundle putCharArray(String key, char[] arr) {
		bundle.putCharArray(key, arr);
		return this;
	}
	/**
	 * Inserts a CharSequence value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a CharSequence, or null
	 */
	public Bundle putCharSequence(String key, CharSequence value) {
		bundle.putCharSequence(key, value);
		return this;
	}
	/**
	 * Inserts a Double value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Double
	 */
	public Bundle putDouble(String key, double value) {
		bundle.putDouble(key, value);
		return this;
	}
	/**
	 * Inserts a double array value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a double array object, or null
	 */
	public Bundle putDoubleArray(String key, double[] arr) {
		bundle.putDoubleArray(key, arr);
		return this;
	}
	/**
	 * Inserts a Float value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Float
	 */
	public Bundle putFloat(String key, float value) {
		bundle.putFloat(key, value);
		return this;
	}
	/**
	 * Inserts a float array value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a float array object, or null
	 */
	public Bundle putFloatArray(String key, float[] arr) {
		bundle.putFloatArray(key, arr);
		return this;
	}
	/**
	 * Inserts an int value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            an int
	 */
	public Bundle putInt(String key, int value) {
		bundle.putInt(key, value);
		return this;
	}
	/**
	 * Inserts an int array value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            an int array object, or null
	 */
	public Bundle putIntArray(String key, int[] arr) {
		bundle.putIntArray(key, arr);
		return this;
	}
	/**
	 * Inserts an ArrayList<Integer> value into the mapping of this Bundle,
	 * replacing any existing value for the given key. Either key or value may
	 * be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            an ArrayList<Integer> object, or null
	 */
	public Bundle putIntegerArrayList(String key, ArrayList<Integer> value) {
		bundle.putIntegerArrayList(key, value);
		return this;
	}
	/**
	 * Inserts a Long value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Long
	 */
	public Bundle putLong(String key, long value) {
		bundle.putLong(key, value);
		return this;
	}
	/**
	 * Inserts a long array value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a long array object, or null
	 */
	public Bundle putLongArray(String key, long[] arr) {
		bundle.putLongArray(key, arr);
		return this;
	}
	/**
	 * Inserts a Parcelable value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Parcelable object, or null
	 */
	public Bundle putParcelable(String key, Parcelable value) {
		bundle.putParcelable(key, value);
		return this;
	}
	/**
	 * Inserts an array of Parcelable values into the mapping of this Bundle,
	 * replacing any existing value for the given key. Either key or value may
	 * be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            an array of Parcelable objects, or null
	 */
	public Bundle putParcelableArray(String key, Parcelable[] arr) {
		bundle.putParcelableArray(key, arr);
		return this;
	}
	/**
	 * Inserts an ArrayList<Parcelable> value into the mapping of this Bundle,
	 * replacing any existing value for the given key. Either key or value may
	 * be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            an ArrayList<Parcelable> object, or null
	 */
	public Bundle putParcelableArrayList(String key,
			ArrayList<? extends Parcelable> value) {
		bundle.putParcelableArrayList(key, value);
		return this;
	}
	/**
	 * Inserts a Serializable value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Serializable object, or null
	 */
	public Bundle putSerializable(String key, Serializable value) {
		bundle.putSerializable(key, value);
		return this;
	}
	/**
	 * Inserts a Short value into the mapping of this Bundle, replacing any
	 * existing value for the given key.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a Short
	 */
	public Bundle putShort(String key, short value) {
		bundle.putShort(key, value);
		return this;
	}
	/**
	 * Inserts a short array value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a short array object, or null
	 */
	public Bundle putShortArray(String key, short[] arr) {
		bundle.putShortArray(key, arr);
		return this;
	}
	/**
	 * Inserts a SparseArray of Parcelable values into the mapping of this
	 * Bundle, replacing any existing value for the given key. Either key or
	 * value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a SparseArray of Parcelable objects, or null
	 */
	public Bundle putSparseParcelableArray(String key,
			SparseArray<? extends Parcelable> value) {
		bundle.putSparseParcelableArray(key, value);
		return this;
	}
	/**
	 * Inserts a String value into the mapping of this Bundle, replacing any
	 * existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            a String, or null
	 */
	public Bundle putString(String key, String value) {
		bundle.putString(key, value);
		return this;
	}
	/**
	 * Inserts a String array value into the mapping of this Bundle, replacing
	 * any existing value for the given key. Either key or value may be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param arr
	 *            a String array object, or null
	 */
	public Bundle putStringArray(String key, String[] arr) {
		bundle.putStringArray(key, arr);
		return this;
	}
	/**
	 * Inserts an ArrayList<String> value into the mapping of this Bundle,
	 * replacing any existing value for the given key. Either key or value may
	 * be null.
	 * 
	 * @param key
	 *            a String, or null
	 * @param value
	 *            an ArrayList<String> object, or null
	 */
	public Bundle putStringList(String key, ArrayList<String> value) {
		bundle.putStringArrayList(key, value);
		return this;
	}
	/**
	 * Fills the wrapped bundle from parcel and returns this for chaining.
	 */
	public Bundle readFromParcel(Parcel parcel) {
		bundle.readFromParcel(parcel);
		return this;
	}
	public int size() {
		return bundle.size();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the wrapped bundle is written. The parcel therefore holds the same data as a plain
		// android.os.Bundle, and either CREATOR can read it.
		bundle.writeToParcel(dest, flags);
	}
	public static Parcelable.Creator<Bundle> CREATOR = new Parcelable.Creator<Bundle>() {
		@Override
		public Bundle createFromParcel(Parcel source) {

			// Reads the data back as an android.os.Bundle and wraps it, mirroring writeToParcel.
			return new Bundle(android.os.Bundle.CREATOR.createFromParcel(source));
		}
		@Override
		public Bundle[] newArray(int size) {
			return new Bundle[size];
		}
	};
	/**
	 * Returns the wrapped instance itself, not a copy, so changes made through it show in this
	 * wrapper.
	 */
	public android.os.Bundle ToBundle(){
		return this.bundle;
	}
}
