/*
 * Builds a set of named string settings from one encoded string. Each key/value pair returned by
 * KeyValueParser becomes a SettingValue stored under its key.
 */
package com.lanvilor.ads.types;

import settings.SettingValue;
import settings.SettingsMap;

import androidx.annotation.Keep;

import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.sdk.wrapper.utils.KeyValueParser;

import java.util.Map;

public class AdsSettingsInfo {
    private SettingsMap<String,String> settings = new SettingsMap<>();

    @Keep
    public AdsSettingsInfo(String value) {
        for (Map.Entry<String, String> item : KeyValueParser.parse(value)) {
            String key = ConvertUtils.parseValue(item.getKey(), String.class);
            // A pair whose key converts to null is dropped. A pair whose value converts to null is
            // still stored, as a setting with no value set.
            if (key != null) {
                SettingValue<String> setting = new SettingValue<>(key);

                String data = ConvertUtils.parseValue(item.getValue(), String.class);
                if (data != null) {
                    setting.setValue(data);
                }

                settings.put(key, setting);
            }
        }
    }
}
