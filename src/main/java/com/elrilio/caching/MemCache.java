package com.elrilio.caching;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Least recently used cache bounded by the sum of sizeOf over all entries, in whatever unit the
 * subclass uses. Subclasses must return a stable, non-negative size for an entry for as long as it
 * stays cached.
 */
public abstract class MemCache<K, V> {

    /**
     * Dump info message
     */
    public static boolean LOG_ENABLE = true;

    public static boolean DEBUG = false;
    public static String LOG_TAG = "MemCache";

    private int size = 0;
    /**
     * Always overwritten by the constructor.
     */
    private int maxSize = 4*1024;
    private int putCount = 0;
    private int createCount = 0;
    private int evictionCount = 0;
    private int hitCount = 0;
    private int missCount = 0;
    private final LinkedHashMap<K, V> map;

    public MemCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // Access order true makes iteration start at the least recently accessed entry. trimSize
        // relies on this to pick what to evict.
        map = new LinkedHashMap<K, V>(0, 0.75f, true);
        Log.i("Init completed. maxSize = " + maxSize);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache or can be
     * created by {@code #create}. If a value was returned, it is moved to the
     * head of the queue. This returns null if a value is not cached and cannot
     * be created.
     */
    public final V get(K key) {
        // Null keys are rejected, and null values are also rejected in put, because a null result
        // from map.get is treated as a miss.
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        /*
         * Attempt to create a value. This may take a long time, and the map may be different when create() returns.
         * If a conflicting value was added to the map while create() was
         * working, we leave that value in the map and release the created value.
         */

        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            // If another thread stored this key while create ran, the stored value wins. The
            // earlier mapping is put back, and only the created value is released.
            mapValue = map.put(key, createdValue);

            if (mapValue != null) {
                // There was a conflict so undo that last put
                map.put(key, mapValue);
            } else {
                // Size grows only when the created value really stays in the map.
                size += privateSizeOf(key, createdValue);
            }
        }

        // Callbacks and trimming run outside the lock so subclass code never runs while holding
        // the cache monitor.
        if (mapValue != null) {
            entryRemoved(false, key, createdValue, mapValue);
            return mapValue;
        } else {
            trimSize(maxSize);
            return createdValue;
        }
    }

    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        Log.i("Put '" + key + "'.");

        V previous;
        int sizeOfValue = privateSizeOf(key, value);
        // A value larger than the whole cache is never stored. Any existing mapping for the key
        // stays untouched, yet null is returned.
        if (sizeOfValue > maxSize) { //Out of size
            Log.i("Out of size. Key: " + key + ", Size: " + sizeOfValue);
            onOutOfSize(key, value);
            previous = null;
        } else {
            synchronized (this) {
                putCount++;
                size += sizeOfValue;
                previous = map.put(key, value);
                if (previous != null) { //Replace old value
                    // The replaced value's size is subtracted, so the net change is new size minus
                    // old size.
                    size -= privateSizeOf(key, previous);
                }
            }
            if (previous != null) {
                entryRemoved(false, key, previous, value);
            }
            trimSize(maxSize);
        }

        return previous;
    }

    protected long toSizeUnit(long sizeInBytes) {
        return sizeInBytes;
    }

    /**
     * Removes the eldest entries until the total of remaining entries is at or below the requested size.
     */
    private void trimSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Size can drift from the map contents only if sizeOf gives different answers for
                // the same entry over time. This check turns that drift into an exception.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                // Stops as soon as the total is at or below the limit. For example, a limit of 100
                // with a total of 130 evicts eldest entries until 100 or less remains.
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Log.d("trimSize(): Map count: " + map.size() + " items, Size: " + size + " MaxSize: " + maxSize);
                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);

                int sizeOfValue = privateSizeOf(key, value);
                size -= sizeOfValue;
                evictionCount++;
            }

            // Called once per evicted entry, with evicted set to true and no new value.
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        Log.i("Remove: '" + key + "'.");

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= privateSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }

        return previous;
    }

    /**
     * Called for entries that have been evicted or removed. This method is
     * invoked when a value is evicted to make space, removed by a call to
     * {@link #remove}, or replaced by a call to {@link #put}.
     *
     * <p>The method is called without synchronization: other threads may
     * access the cache while this method is executing.
     *
     * @param evicted
     *            true if the entry is being removed to make space, false
     *            if the removal was caused by a {@link #put}, {@link #get} or {@link #remove}.
     * @param newValue
     *            the new value for {@code key}, if it exists. If non-null,
     *            this removal was caused by a {@link #put} or a conflicting {@link #create}.
     *            Otherwise it was caused by an eviction or a {@link #remove}.
     */
    protected abstract void entryRemoved(boolean evicted, K key, V oldValue, V newValue);

    /**
     * Called after a cache miss to compute a value for the corresponding key. Returns the computed value or null if no value can be computed. The default
     * implementation returns null.
     *
     * <p>The method is called without synchronization: other threads may access the cache while this method is executing.
     *
     * <p>If a value for {@code key} exists in the cache when this method returns, the created value will be released with {@link #entryRemoved} and discarded.
     *  This can occur when multiple threads request the same key at
     * the same time (causing multiple values to be created), or when one thread calls {@link #put} while another is creating a value for the same key.
     */
    protected V create(K key) { return null; }


    /**
     * Called when a value can't be added to the cache because its size exceeds the maximum size.
     * @param key
     * @param obj
     */
    protected abstract void onOutOfSize(K key, V obj);

    public abstract int sizeOf(K key, V value);

    /**
     * Negative sizes are rejected because they would let size fall below zero and break trimming.
     */
    private int privateSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Clear the cache, calling {@link #entryRemoved} on each removed entry.
     */
    public final void clear() {
        Log.i("clear()");
        // Since size is never negative, the loop can only end when the map is empty.
        trimSize(-1); // -1 will evict 0-sized elements
    }

    /**
     * Returns the sum of the sizes of the entries in this cache.
     */
    public final synchronized int getSize() {
        return size;
    }

    /**
     * Returns the maximum size of the entries in this cache.
     */
    public final synchronized int getMaxSize() {
        return maxSize;
    }

    /**
     * Returns the number of times {@link #get} returned a value that was already present in the cache.
     */
    public final synchronized int getHitCount() {
        return hitCount;
    }

    /**
     * Returns the number of times {@link #get} returned null or required a new value to be created.
     */
    public final synchronized int getMissCount() {
        return missCount;
    }

    /**
     * Returns the number of times {@link #create(Object)} returned a value.
     */
    public final synchronized int getCreateCount() {
        return createCount;
    }

    /**
     * Returns the number of times {@link #put} stored a value.
     */
    public final synchronized int getPutCount() {
        return putCount;
    }

    /**
     * Returns the number of values that have been evicted.
     */
    public final synchronized int getEvictionCount() {
        return evictionCount;
    }

    /**
     * Returns a copy of the current contents of the cache, ordered from least recently accessed to most recently accessed.
     */
    public final synchronized Map<K, V> cloneMap() {
        return new LinkedHashMap<K, V>(map);
    }

    @Override public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percentage, e.g. 3 hits out of 4 accesses gives 75. With no accesses it reports
        // 0 instead of dividing by zero.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format(Locale.US,
                             "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                             maxSize, hitCount, missCount, hitPercent);
    }

    /**
     * Info and error messages follow LOG_ENABLE, while debug messages follow DEBUG. Both flags are
     * static, so they apply to every cache instance.
     */
    public static class Log {
        public static void i(String msg) {
            if (LOG_ENABLE)
                android.util.Log.i(LOG_TAG, msg);
        }
        public static void e(String msg) {
            if (LOG_ENABLE)
                android.util.Log.e(LOG_TAG, msg);
        }
        public static void d(String msg) {
            if (DEBUG)
                android.util.Log.d(LOG_TAG, msg);
        }
    }
}
