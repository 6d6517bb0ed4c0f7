/*
 * Lookup key identified by source id alone: equals and hashCode both ignore rank, so keys that
 * differ only in rank are interchangeable in hash collections.
 */
package com.lanvilor.client;

public class SourceIdKey implements SourceIdentifiable {
    private int rank;
    private String sourceId;

    public SourceIdKey(String sourceId, int rank) {
        this.sourceId = sourceId;
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (this == other) {
            result = true;
        } else if (other == null || SourceIdKey.class != other.getClass()) {
            result = false;
        } else {
            SourceIdKey that = (SourceIdKey)other;

            // Two keys with null source ids are equal, which matches hashCode giving 0 for null.
            if (sourceId != null) {
                result = sourceId.equals(that.sourceId);
            } else {
                result = that.sourceId == null;
            }
        }

        return result;
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    public int hashCode() {
        int result;
        if (sourceId != null) {
            result = sourceId.hashCode();
        } else {
            result = 0;
        }

        return result;
    }
}
