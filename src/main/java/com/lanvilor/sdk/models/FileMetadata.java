/*
 * Holds one file's metadata record (id, name, type, content id, creation time and permissions) as
 * a mutable bean that is read and written only through its plain getters and setters. Two
 * instances are equal when all six fields match. hashCode is built from the same six fields, so
 * the objects stay consistent as keys in hash-based collections.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;
import java.util.Date;

import util.EqualityUtils;

@SuppressWarnings("unused")
public class FileMetadata extends BaseModel {
    private String id;
    private String name;
    private String type;
    private String contentId;
    private Date created;
    private String permissions;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing exact runtime classes instead of using instanceof means a subclass instance is
        // never equal to a FileMetadata, even with identical fields, which keeps equals symmetric.
        if (obj == null || FileMetadata.class != obj.getClass()) {
            return false;
        }

        FileMetadata that = (FileMetadata) obj;

        return EqualityUtils.equal(this.id, that.id) &&
                EqualityUtils.equal(this.name, that.name) &&
                EqualityUtils.equal(this.type, that.type) &&
                EqualityUtils.equal(this.created, that.created) &&
                EqualityUtils.equal(this.permissions, that.permissions) &&
                EqualityUtils.equal(this.contentId, that.contentId);
    }

    public String getContentId() {
        return contentId;
    }

    public Date getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares; the order differs from equals, but only
        // the set of fields matters for consistency.
        return Arrays.hashCode(new Object[]{id, name, type, created, permissions, contentId});
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setType(String type) {
        this.type = type;
    }
}
