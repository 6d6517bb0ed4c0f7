package com.lanvilor.sdk.upload;

public interface UploadProvider {

	/**
	 * Names individual upload fields, such as size, progress and status.
	 */
	public enum Field {SIZE, PROGRESS, STATUS, MD5, UPLOAD_ID, NAME, ERROR_INFO}

	UploadInfo getUploadById(long id);

	/**
	 * Writes only the named fields of the upload's stored record.
	 */
	void updateFields(UploadInfo upload, Field... fields);
}
