package com.lanvilor.client;

/**
 * Util interface used for identification by source id
 */
public interface SourceIdentifiable {
	/**
	 * @return The source id. It's used for comparison
	 */
	public String getSourceId();
}
