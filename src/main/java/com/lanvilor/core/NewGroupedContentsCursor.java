/*
 * Presents a ContentsCursor as grouped sections. The row count comes from the wrapped cursor,
 * while section ids and names come from two maps fetched with getAdditionalObj. getSections walks
 * the section key map, taking each key's rank as the id and resolving its name through
 * getSectionName and the item map.
 */
package com.lanvilor.core;

import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceIdKey;
import com.lanvilor.client.SourceIdentifiable;
import com.lanvilor.client.SourceItemMap;

import java.util.Collection;
import java.util.HashMap;

public class NewGroupedContentsCursor extends ContentsCursor {

    public static final int ZERO_VALUE = 0;

    /**
     * Kept so getCount can ask the original cursor directly.
     */
    private ContentsCursor contentsCursor;

    public NewGroupedContentsCursor(final ContentsCursor cursor) {
        super(cursor);
        this.contentsCursor = cursor;
    }

    @Override
    public int getCount() {
        return contentsCursor.getCount();
    }

    /**
     * Looks up the item by source id and uses its name when it is a CloudItem or CloudFile;
     * anything else, including a missing entry, gives "".
     */
    public String getSectionName(String sectionSourceId) {
        String result;
        SourceItemMap sectionMap = (SourceItemMap) getAdditionalObj("CLOUD_SECTIONS_DATA_MAP");
        SourceIdentifiable item = (SourceIdentifiable) sectionMap.get(sectionSourceId);
        if (item instanceof CloudItem) {
            result = ((CloudItem) item).getName();
        } else if (item instanceof CloudFile) {
            result = ((CloudFile) item).getName();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Builds one Section per map value, in the map's values() order; with no map the result is an
     * empty array.
     */
    public Section[] getSections() {
        int i = 0;
        Section[] result;
        HashMap sectionMap = (SourceItemMap) getAdditionalObj("CLOUD_SECTIONS_MAP");
        if (sectionMap == null) {
            result = new Section[0];
        } else {
            result = new Section[sectionMap.size()];
            for (SourceIdKey key : (Collection<SourceIdKey>) sectionMap.values()) {
                final int id = key.getRank();
                result[i] = new Section(id, getSectionName(key.getSourceId()));
                i++;
            }
        }
        return result;
    }

    public static class Section {
        private int sectionId;
        private String sectionName;

        public Section(final int id, final String name) {
            sectionId = id;
            sectionName = name;
        }

        public String getName() {
            return sectionName;
        }

        public int getId() {
            return sectionId;
        }
    }
}
