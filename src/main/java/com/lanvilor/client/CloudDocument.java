/*
 * Holds a document entry from a cloud source; the id, state, package label and source id go to
 * SourceItem, and the title and extension are stored here for the getters.
 */
package com.lanvilor.client;

import java.util.Date;

public class CloudDocument extends SourceItem {
    private String extension;
    private String title;

    /**
     * Leaves title and extension null and localId at -1.
     */
    public CloudDocument() {
    }

    public CloudDocument(long id, int sourceKind, String sourcePackage, String sourceId,
            String folderId, String title, Date modified, String mimeType, String extension) {

        super(id, sourceKind, sourcePackage, sourceId);

        this.title = title;
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public String getTitle() {
        return title;
    }
}
