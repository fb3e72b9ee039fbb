// Stand-in for com.google.android.gms.wearable.DataMap (play-services-wearable): the key/value content
// of a data item. Getters answer the type's default (false, 0, null) for a missing or other-typed key.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DataMap {

    private final HashMap<String, Object> map = new HashMap<>();

    public void putBoolean(String key, boolean value) { map.put(key, value); }

    public void putInt(String key, int value) { map.put(key, value); }

    public void putLong(String key, long value) { map.put(key, value); }

    public void putFloat(String key, float value) { map.put(key, value); }

    public void putString(String key, String value) { map.put(key, value); }

    public void putAsset(String key, Asset value) { map.put(key, value); }

    public void putLongArray(String key, long[] value) { map.put(key, value); }

    public boolean getBoolean(String key) { return get(key, Boolean.class, false); }

    public int getInt(String key) { return get(key, Integer.class, 0); }

    public String getString(String key) { return get(key, String.class, null); }

    public Asset getAsset(String key) { return get(key, Asset.class, null); }

    public long[] getLongArray(String key) { return get(key, long[].class, null); }

    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = map.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /** What crosses the link: a copy, so later changes on the sender's side do not reach the watch. */
    DataMap copy() {
        DataMap copy = new DataMap();
        for (Map.Entry<String, Object> e : map.entrySet())
            copy.map.put(e.getKey(), e.getValue() instanceof long[] ? ((long[]) e.getValue()).clone() : e.getValue());
        return copy;
    }

    boolean sameAs(DataMap other) {
        if (other == null || !map.keySet().equals(other.map.keySet()))
            return false;
        for (Map.Entry<String, Object> e : map.entrySet())
            if (!Objects.deepEquals(e.getValue(), other.map.get(e.getKey())))
                return false;
        return true;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
