/*
 * Keeps a single Settings object, which loadJson replaces by parsing a JSON string with the shared
 * Gson instance.
 */
package com.lanvilor.utils;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.util.Objects;
import java.util.regex.Pattern;

public class JsonSettings {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    private static final JsonSettings INSTANCE = new JsonSettings();

    // Matches a JSON value that is an empty string, e.g. `: ""`
    private static final Pattern EMPTY_VALUE_PATTERN = Pattern.compile(":(?: +)?\"\"");

    private Settings settings = new Settings();

    public static JsonSettings getInstance() {
        return INSTANCE;
    }

    public boolean isValid(Credentials credentials) {
        Objects.requireNonNull(settings);
        return false;
    }

    public void loadJson(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Turns empty string values into null before parsing, e.g. {"a": ""} becomes
                // {"a":null}, so such fields stay null instead of holding empty strings.
                final String patchedUrl = EMPTY_VALUE_PATTERN.matcher(url).replaceAll(":null");
                settings = ConvertUtils.getGson().fromJson(patchedUrl, Settings.class);
            } catch (JsonSyntaxException e) {
                Log.error("com.lanvilor.utils.d", e);
                Objects.requireNonNull(settings);
            }
        } else {
            Objects.requireNonNull(settings);
        }
    }

    public static class Credentials {

        String name = null;
        String token = null;

        /**
         * Complete only when both name and token are non-null and non-empty.
         */
        public boolean isComplete() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(token);
        }
    }

    public static class Settings {
    }
}
