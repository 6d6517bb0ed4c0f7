/*
 * Wraps the array of a file's versions, where each version is a name plus a string-to-string
 * property map. It adds helpers for size, emptiness and indexed access that tolerate a null array.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;
import java.util.Map;

import util.EqualityUtils;

@SuppressWarnings("unused")
public class FileVersions extends BaseModel {

    public FileVersion[] versions;

    public int count() {
        return versions != null ? versions.length : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || FileVersions.class != obj.getClass()) {
            return false;
        }

        FileVersions that = (FileVersions) obj;

        // Arrays.equals treats a null array and an empty array as different, although isEmpty
        // reports true for both.
        return Arrays.equals(versions, that.versions);
    }

    /**
     * With a null array every index yields null; otherwise an index outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public FileVersion get(int i) {
        return versions != null ? versions[i] : null;
    }

    @Override
    public int hashCode() {
        return versions != null ? Arrays.hashCode(versions) : 0;
    }

    public boolean isEmpty() {
        return versions == null || versions.length == 0;
    }

    public static class FileVersion {

        public String name;
        public Map<String, String> properties;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || FileVersion.class != obj.getClass()) {
                return false;
            }

            FileVersion that = (FileVersion) obj;
            return EqualityUtils.equal(this.name, that.name) &&
                    EqualityUtils.equal(this.properties, that.properties);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, with a null element contributing 0.
            return Arrays.hashCode(new Object[] { name, properties });
        }

    }

}
