/*
 * Makes a shallow copy of a string map into a new HashMap; a null map is returned as null.
 */
package com.selmelio.gsp.android.utils;

import java.util.HashMap;
import java.util.Map;

public class ListUtils {
    public static Map<String,String> copy(Map<String,String> map) {
        Map<String, String> newMap;
        if(map == null) {
            newMap=null;
        }else {
            newMap = new HashMap<String, String>(map.size());
            newMap.putAll(map);
        }
        return  newMap;
    }
}
