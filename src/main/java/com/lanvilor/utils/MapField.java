/*
 * Wraps a string-to-string map that converts to and from JSON through ConvertUtils' Gson; @Keep
 * preserves the class and field name so the JSON key survives code shrinking.
 */
package com.lanvilor.utils;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class MapField {

    @Keep
    private HashMap<String, String> fields = new HashMap<>();

    public void add(String name, String value) {
        fields.put(name, value);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public int size() {
        return fields.size();
    }

    public static MapField fromJson(String json) {
        return ConvertUtils.fromJson(json, MapField.class);
    }

    @Override
    public String toString() {
        return ConvertUtils.getGson().toJson(this);
    }
}
