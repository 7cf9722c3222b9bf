/*
 * Reads typed values from a map, possibly null, without throwing on absent or badly formed data.
 * Each opt method goes through getValue, turns a non-null value into text with String.valueOf,
 * then parses it. The caller's default comes back when the map is null, the key is missing, the
 * value is null or parsing fails.
 */
package com.selmelio.android.utils;

import java.util.Map;

public class MapHelper {
	private Map<? extends Object, ? extends Object> target;
	
	public MapHelper(Map<? extends Object, ? extends Object> target) {
		this.target = target;
	}

    public String optString(Object key, String dftVal) {
        Object val = getValue(key, null);
        return val != null ? String.valueOf(val) : dftVal;
    }

    public Double optDouble(Object key, Double dftVal) {
        String val = optString(key, null);
        if (val != null) {
            try {
                dftVal = Double.valueOf(val);
            } catch (Exception e) {
            }
        }
        return dftVal;
    }

    /**
     * Parses as a double and then truncates toward zero: "3.9" gives 3, "-3.9" gives -3 and "1e3"
     * gives 1000. Values beyond the int range saturate at Integer.MIN_VALUE or MAX_VALUE.
     */
    public Integer optInt(Object key, Integer dftVal) {
        String val = optString(key, null);
        if (val != null) {
            try {
                Double number = Double.valueOf(val);
                dftVal = number.intValue();
            } catch (Exception e) {
            }
        }
        return dftVal;
    }

    public Long optLong(Object key, Long dftVal) {
        String val = optString(key, null);
        if (val != null) {
            try {
                // Long.valueOf rejects decimal text, so "3.0" returns the default.
                dftVal = Long.valueOf(val);
            } catch (Exception e) {
            }
        }
        return dftVal;
    }

    public <T> T getValue(Object key, T dftVal) {
        if (target == null) {
            // Without a map, the default is returned.
            return dftVal;
        } else {
            Object val = target.get(key);
            if (val != null) {
                // The cast is unchecked under erasure. A stored value of another type fails with
                // ClassCastException only where the caller uses it as T.
                dftVal = (T) val;
            }
        }
        return dftVal;
    }

}
