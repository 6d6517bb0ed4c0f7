/*
 * Base for local source objects, holding a local row id, a state value, a label and the source id
 * used for identification.
 */
package com.lanvilor.client;

public class SourceItem implements SourceMarker, SourceIdentifiable {
    /**
     * transient keeps kind, label and localId out of Java serialization, so only sourceId is
     * written.
     */
    private transient int kind;
    private transient String label;

    private String sourceId;

    public SourceItem() {
    }

    public SourceItem(long id, int kind, String label, String sourceId) {
        this.localId = id;
        this.sourceId = sourceId;
        this.kind = kind;
        this.label = label;
    }

    /**
     * The row's state column (CloudContract.StateValues), stored as the kind.
     */
    public int getState() {
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Stays -1 unless the four-argument constructor sets it; the initializer runs before the
	 * constructor body, so that assignment wins.
	 */
	public transient long localId = -1;
}
