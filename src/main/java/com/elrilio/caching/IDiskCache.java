package com.elrilio.caching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keyed disk storage for streams, bytes, strings and bitmaps. Failures are reported through return
 * values or default values rather than exceptions, except in the byte array put and getBitmap.
 */
public interface IDiskCache {
    String LOG_TAG = "DiskCache";

    /**
     * Callers should check this before other operations are expected to succeed.
     */
    boolean isReady();

    /**
     * Maximum cache size.
     */
    long getMaxSize();

    /**
     * Get list of cached keys
     */
    String[] getKeys();

    /**
     * Remove a entry in diskcache
     * @param key
     * @return KeySize;
     */
    long remove(String key);

    /**
     * Clean all cache
     */
    void clear();

    /**
     * Check cache empty.
     */
    boolean isEmpty();
    
    /**
     * Put a value into diskcache
     * @param key Unique key, can't null or empty
     * @param value Value or null
     * @return Size of put entry, or negative value is error code
     */
    long put(String key, InputStream value);
    /**
     * Unlike the stream variant, which returns a negative error code, this variant reports failure
     * by throwing.
     */
    long put(String key, byte[] value) throws IOException;

    /**
     * Put value as String
     * @return Value of put entry, -1 if operation failed.
     */
    long put(String key, String value);

    /**
     * Put Bitmap to cache
     * @return Value of put entry, -1 if operation failed.
     */
    long put(String key, Bitmap value, Bitmap.CompressFormat format, int quality);

    /**
     * When was this item added or last changed?
     * @return Miliseconds since 1970 (UTC)
     */
    long durationOf(String key);


    /**
     * Check entry exist, get an entry from diskcache
     * @param def Default value, if read failed
     * @return Inputstream or default value, can be null
     */
    InputStream get(String key, InputStream def);

    /**
     * Get an entry as String
     * @param def Default value if cache is error
     * @return New String (duplicated) or default value, can be null
     */
    String get(String key, String def);

    /**
     * Get a bitmap nice size from diskcache
     * @param key Key to get
     * @param option Query sizes (width, height) only, inJustDecodeBounds
     * @param toReuse Use bitmap for reused
     * @return Bitmap or null
     * @throws IOException Handle insufficient memory exception
     */
    Bitmap getBitmap(String key, BitmapFactory.Options option, Bitmap toReuse) throws IOException;

    /**
     * Get byte array from cache
     * @param key Key to get
     * @param def Default value
     * @return Byte array
     */
    byte[] getBytes(String key, byte[] def);

    /**
     * Get an entry only
     * @return Inputstream
     */
    InputStream get(String key);

    /**
     * Calculation size
     * @return 0 if key or value is empty/invalid
     */
    long sizeOf(String key, InputStream value);

}
