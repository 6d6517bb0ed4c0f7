/*
 * Builds a map from a type key to a drawable resource id by walking an icon XML resource. The
 * constructor picks the root tag and key attribute for either MIME types or extensions. parse then
 * scans each "type" element, resolves its icon attribute to a resource id in the app package, and
 * stores that id under the key attribute's value.
 */
package com.lanvilor.utils;

import android.content.res.XmlResourceParser;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IconTypeParser {
    private final Map<String, Integer> iconsByType;
    private final String keyAttribute;
    private XmlPullParser parser;
    private final String rootTag;

    public enum ParserType {
        mimeTypes,
        extensions
    }

    public IconTypeParser(ParserType parserType) {
        this.iconsByType = new HashMap<>(64);
        if (parserType == ParserType.mimeTypes) {
            this.rootTag = "MimeTypes";
            this.keyAttribute = "mimetype";
            return;
        }
        this.rootTag = "Extensions";
        this.keyAttribute = "extention";
    }

    public Map<String, Integer> parse(XmlResourceParser xmlResourceParser) throws XmlPullParserException, IOException {
        this.parser = xmlResourceParser;
        // The same map is cleared and refilled on every parse, so a map returned by an earlier
        // call changes too.
        this.iconsByType.clear();
        int eventType = this.parser.getEventType();
        // Steps through parser events until event type 1.
        while (eventType != 1) {
            String name = this.parser.getName();
            if (eventType == 2) {
                // Only elements named "type" add entries. If the key attribute is absent the key
                // is null, which HashMap accepts.
                if (!name.equals(this.rootTag) && name.equals("type")) {
                    String typeKey = this.parser.getAttributeValue((String) null, this.keyAttribute);
                    String iconValue = this.parser.getAttributeValue((String) null, "icon");
                    if (iconValue != null) {
                        // Drops the first character of the icon value, so "@drawable/ic_pdf"
                        // becomes "drawable/ic_pdf". An empty value throws
                        // StringIndexOutOfBoundsException.
                        int identifier = PackageUtils.getResources().getIdentifier(iconValue.substring(1), (String) null, PackageUtils.getPackageName());
                        // getIdentifier returns 0 when nothing matches, so icons that do not
                        // resolve are skipped rather than stored.
                        if (identifier > 0) {
                            // A repeated key overwrites the earlier id.
                            this.iconsByType.put(typeKey, Integer.valueOf(identifier));
                        }
                    }
                }
            } else if (eventType == 3) {
                name.equals(this.rootTag);
            }
            eventType = this.parser.next();
        }
        return this.iconsByType;
    }
}
