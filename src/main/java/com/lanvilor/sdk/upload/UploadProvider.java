package com.lanvilor.sdk.upload;

public interface UploadProvider {

	/**
	 * Names individual upload fields, such as size, progress and status.
	 */
	public enum Field {SIZE, PROGRESS, STATUS, MD5, UPLOAD_ID, NAME, ERROR_INFO}
}
