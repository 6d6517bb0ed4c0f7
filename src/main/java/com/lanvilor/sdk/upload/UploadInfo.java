/*
 * Holds one upload's state as a mutable record that travels between components as a Parcelable.
 * Setters return this, so calls can be chained. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order, and on the way dates, the intent and the media file
 * become longs or strings. Status sets at class and enum level group UploadStatus values for
 * filtering, and equals and hashCode cover every parcelled field except the media file.
 */
package com.lanvilor.sdk.upload;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.models.FileInfo;
import com.google.gson.JsonSyntaxException;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.EnumSet;

import app.net2.GsonFactory;
import com.lanvilor.utils.Md5Utils;

public class UploadInfo implements Parcelable, Cloneable {

	/**
	 * Includes ERROR and PAUSED alongside the active states; only COMPLETED and CANCEL are left
	 * out.
	 */
	public static final EnumSet<UploadStatus> INCOMPLETE_STATUSES = EnumSet.of(
			UploadStatus.ERROR, UploadStatus.IN_QUEUE, UploadStatus.IN_WORK,
			UploadStatus.PAUSED, UploadStatus.STARTING, UploadStatus.WAIT_CONNECT);

	public static final EnumSet<UploadStatus> COMPLETED_STATUSES = EnumSet.of(UploadStatus.COMPLETED);

	/**
	 * Parcelled by ordinal and rebuilt through fromInt, so reordering or inserting constants
	 * changes what stored or in-flight values mean.
	 */
	public enum UploadStatus {
		IN_QUEUE, STARTING, IN_WORK, WAIT_CONNECT, COMPLETED, CANCEL, ERROR, PAUSED;

		public static final EnumSet<UploadStatus> ELIGIBLE_FOR_RESTART_STATUS = EnumSet.of(STARTING, IN_WORK, WAIT_CONNECT);
		public static final EnumSet<UploadStatus> ACTIVE_STATUS = EnumSet.of(IN_QUEUE, STARTING, IN_WORK, WAIT_CONNECT);
		/**
		 * ERROR appears both here and in MAY_RESUME_STATUS, so a failed upload counts as finished
		 * and still resumable.
		 */
		public static final EnumSet<UploadStatus> FINISHED_STATUS = EnumSet.of(COMPLETED, CANCEL, ERROR);
		public static final EnumSet<UploadStatus> MAY_RESUME_STATUS = EnumSet.of(ERROR, PAUSED);
		/**
		 * Every status except COMPLETED and CANCEL.
		 */
		public static final EnumSet<UploadStatus> MAY_CANCEL_STATUS = EnumSet.of(IN_QUEUE, STARTING, IN_WORK, WAIT_CONNECT, ERROR, PAUSED);

		public static UploadStatus fromInt(int i) {
			// Indexes the declaration order directly; a value outside 0..7 throws
			// ArrayIndexOutOfBoundsException rather than returning null.
			return values()[i];
		}
	}

	/**
	 * Chainable holder for an error's code and message; either may be null, since
	 * Parcel.writeString accepts null.
	 */
	public static class ErrorInfo implements Parcelable {
		private String code;
		private String message;

		public ErrorInfo() {
		}

		public String getMessage() {
			return message;
		}

		public String getCode() {
			return code;
		}

		public ErrorInfo setMessage(String message) {
			this.message = message;
			return this;
		}

		public ErrorInfo setCode(String code) {
			this.code = code;
			return this;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes code then message; the Parcel constructor below reads them back in that same
			// order.
			dest.writeString(code);
			dest.writeString(message);
		}

		public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {

			@Override
			public ErrorInfo[] newArray(int size) {
				return new ErrorInfo[size];
			}

			@Override
			public ErrorInfo createFromParcel(Parcel source) {
				return new ErrorInfo(source);
			}
		};

		public ErrorInfo(Parcel in) {
			code = in.readString();
			message = in.readString();
		}
	}

	/**
	 * Starts at -1 until setLocalId is called; hashCode folds -1 to 0, because -1 ^ (-1 >>> 32)
	 * keeps only the high 32 bits, which the int cast drops.
	 */
	private long localId = -1;
	private String uploadId;
	private String folderId;
	private String updateId;
	private String name;
	private String localFileName;
	private long size = 0;
	/**
	 * Defaults to "file" for records built with the no-arg constructor.
	 */
	private String uploadType = "file";
	private int priority = 0;
	private UploadStatus status = UploadStatus.IN_QUEUE;
	private Date starting;
	private Date finished;
	private long progress = 0;
	private String localMD5;
	/**
	 * Non-null after the no-arg constructor, but the Parcel constructor replaces it with whatever
	 * readParcelable returns.
	 */
	private ErrorInfo errorInfo = new ErrorInfo();
	private long mediaFileId;
	private Intent intent = null;
	/**
	 * Filled lazily by getCachedFileName and never parcelled, compared or hashed.
	 */
	private String cachedFileName;
	private FileInfo mediaFile = null;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is a contract with UploadInfo(Parcel); a new field must go in at the
		// same position in both.
		dest.writeLong(localId);
		dest.writeString(uploadId);
		dest.writeString(folderId);
		dest.writeString(updateId);
		dest.writeString(name);
		dest.writeString(localFileName);
		dest.writeLong(size);
		dest.writeString(uploadType);
		dest.writeInt(priority);
		// Written as an ordinal, so a status set to null makes this throw NullPointerException.
		dest.writeInt(status.ordinal());
		// A null date is encoded as 0 and decoded back to null, so a date of exactly epoch 0 also
		// comes back as null.
		if (starting != null) {
			dest.writeLong(starting.getTime());
		} else {
			dest.writeLong(0);
		}
		if (finished != null) {
			dest.writeLong(finished.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeLong(progress);
		dest.writeString(localMD5);
		// Nested parcelable; its own writeToParcel supplies the code and message.
		dest.writeParcelable(errorInfo, flags);
		dest.writeLong(mediaFileId);
		// The Intent crosses as its URI string with flags 0 and is rebuilt by Intent.parseUri in
		// the constructor.
		dest.writeString(intent == null ? null : intent.toUri(0));
		// FileInfo travels as Gson JSON text; null is written as a null string and skipped on
		// read.
		dest.writeString(mediaFile != null ? GsonFactory.getGson().toJson(mediaFile) : null);
	}

	public long getLocalId() {
		return localId;
	}

	public String getUploadId() {
		return uploadId;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getUpdateId() {
		return updateId;
	}

	public String getName() {
		return name;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	public long getSize() {
		return size;
	}

	public UploadStatus getStatus() {
		return status;
	}

	public Date getStarting() {
		return starting;
	}

	public long getProgress() {
		return progress;
	}

	public String getLocalMD5() {
		return localMD5;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public UploadInfo setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	public Intent getIntent() {
		return intent;
	}

	public UploadInfo setProgress(long progress) {
		this.progress = progress;
		return this;
	}

	public UploadInfo setMediaFileId(long mediaFileId) {
		this.mediaFileId = mediaFileId;
		return this;
	}

	public long getMediaFileId() {
		return mediaFileId;
	}

	public UploadInfo setUploadType(String uploadType) {
		this.uploadType = uploadType;
		return this;
	}

	public String getUploadType() {
		return uploadType;
	}

	public UploadInfo setLocalId(long localId) {
		this.localId = localId;
		return this;
	}

	public UploadInfo setUploadId(String uploadId) {
		this.uploadId = uploadId;
		return this;
	}

	public UploadInfo setFolderId(String folderId) {
		this.folderId = folderId;
		return this;
	}

	public UploadInfo setUpdateId(String updateId) {
		this.updateId = updateId;
		return this;
	}

	public UploadInfo setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
		return this;
	}

	public UploadInfo setName(String name) {
		// Replaces each of the nine characters " * / : < \ | > ? with an underscore, so "a:b?.txt"
		// becomes "a_b_.txt"; null or empty names are stored unchanged and every other character
		// passes through.
		if (!TextUtils.isEmpty(name)) {
			// Capacity equals the input length because each character maps to exactly one output
			// character.
			StringBuilder sb = new StringBuilder(name.length());
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				switch (c) {
					case '\"':
					case '*':
					case '/':
					case ':':
					case '<':
					case '\\':
					case '|':
					case '>':
					case '?':
						sb.append('_');
						break;
					default:
						sb.append(c);
						break;
				}
			}
			name = sb.toString();
		}
		this.name = name;
		return this;
	}

	public UploadInfo setSize(long size) {
		this.size = size;
		return this;
	}

	public UploadInfo setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public UploadInfo setStatus(UploadStatus status) {
		this.status = status;
		return this;
	}

	public UploadInfo setStarting(Date starting) {
		this.starting = starting;
		return this;
	}

	public UploadInfo setFinished(Date finished) {
		this.finished = finished;
		return this;
	}

	public UploadInfo setLocalMD5(String localMD5) {
		this.localMD5 = localMD5;
		return this;
	}

	public int getPriority() {
		return priority;
	}

	public UploadInfo() {
	}

	public UploadInfo(Parcel in) {
		// Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every
		// later value.
		localId = in.readLong();
		uploadId = in.readString();
		folderId = in.readString();
		updateId = in.readString();
		name = in.readString();
		localFileName = in.readString();
		size = in.readLong();
		uploadType = in.readString();
		priority = in.readInt();
		// An ordinal beyond the enum range throws here and aborts the whole read.
		status = UploadStatus.fromInt(in.readInt());

		long stamp = in.readLong();
		if (stamp != 0) {
			starting = new Date(stamp);
		}

		stamp = in.readLong();
		if (stamp != 0) {
			finished = new Date(stamp);
		}

		progress = in.readLong();
		localMD5 = in.readString();
		// Uses ErrorInfo's class loader so the nested CREATOR can be found.
		errorInfo = in.readParcelable(ErrorInfo.class.getClassLoader());
		mediaFileId = in.readLong();

		String string = in.readString();
		// An empty or null string leaves intent null; a malformed URI is logged and also leaves it
		// null instead of failing the whole read.
		if (!TextUtils.isEmpty(string)) {
			try {
				intent = Intent.parseUri(string, 0);
			} catch (URISyntaxException e) {
				Log.e("UploadInfo", e.getMessage(), e);
				intent = null;
			}
		}

		string = in.readString();
		if (!TextUtils.isEmpty(string)) {
			try {
				// JSON that doesn't parse is logged and leaves mediaFile null, while the rest of
				// the record stays usable.
				mediaFile = GsonFactory.getGson().fromJson(string, FileInfo.class);
			} catch (JsonSyntaxException e) {
				Log.e("UploadInfo", e.getMessage(), e);
				mediaFile = null;
			}
		}
	}

	@Override
	public String toString() {
		// Leaves out mediaFile and cachedFileName.
		return "UploadInfo{" +
				"localId=" + localId +
				", uploadId='" + uploadId + '\'' +
				", folderId='" + folderId + '\'' +
				", updateId='" + updateId + '\'' +
				", name='" + name + '\'' +
				", localFileName='" + localFileName + '\'' +
				", size=" + size +
				", uploadType='" + uploadType + '\'' +
				", priority=" + priority +
				", status=" + status +
				", starting=" + starting +
				", finished=" + finished +
				", progress=" + progress +
				", localMD5='" + localMD5 + '\'' +
				", errorInfo=" + errorInfo +
				", mediaFileId=" + mediaFileId +
				", intent=" + intent +
				'}';
	}

	public static final Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {

		@Override
		public UploadInfo[] newArray(int size) {
			return new UploadInfo[size];
		}

		@Override
		public UploadInfo createFromParcel(Parcel source) {
			return new UploadInfo(source);
		}
	};

	public FileInfo getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(FileInfo mediaFile) {
		this.mediaFile = mediaFile;
	}

	public Date getFinished() {
		return finished;
	}

	public String getCachedFileName() {
		if (cachedFileName == null) {
			// The digest of localFileName is computed once; a later setLocalFileName leaves the
			// cached value as it was.
			cachedFileName = Md5Utils.md5(localFileName);
		}
		return cachedFileName;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same Date, ErrorInfo, Intent and FileInfo objects, so
		// mutating one of these through either copy shows in both.
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof UploadInfo)) return false;

		UploadInfo that = (UploadInfo) o;

		if (localId != that.localId) return false;
		if (mediaFileId != that.mediaFileId) return false;
		if (priority != that.priority) return false;
		if (progress != that.progress) return false;
		if (size != that.size) return false;
		if (errorInfo != null ? !errorInfo.equals(that.errorInfo) : that.errorInfo != null)
			return false;
		if (finished != null ? !finished.equals(that.finished) : that.finished != null)
			return false;
		if (folderId != null ? !folderId.equals(that.folderId) : that.folderId != null)
			return false;
		if (intent != null ? !intent.equals(that.intent) : that.intent != null) return false;
		if (localFileName != null ? !localFileName.equals(that.localFileName) : that.localFileName != null)
			return false;
		if (localMD5 != null ? !localMD5.equals(that.localMD5) : that.localMD5 != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		if (starting != null ? !starting.equals(that.starting) : that.starting != null)
			return false;
		if (status != that.status) return false;
		if (updateId != null ? !updateId.equals(that.updateId) : that.updateId != null)
			return false;
		if (uploadId != null ? !uploadId.equals(that.uploadId) : that.uploadId != null)
			return false;
		if (uploadType != null ? !uploadType.equals(that.uploadType) : that.uploadType != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals with the usual multiply-by-31 chain; each long is folded
		// to an int by xoring its high and low 32 bits.
		int result = (int) (localId ^ (localId >>> 32));
		result = 31 * result + (uploadId != null ? uploadId.hashCode() : 0);
		result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
		result = 31 * result + (updateId != null ? updateId.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (localFileName != null ? localFileName.hashCode() : 0);
		result = 31 * result + (int) (size ^ (size >>> 32));
		result = 31 * result + (uploadType != null ? uploadType.hashCode() : 0);
		result = 31 * result + priority;
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (starting != null ? starting.hashCode() : 0);
		result = 31 * result + (finished != null ? finished.hashCode() : 0);
		result = 31 * result + (int) (progress ^ (progress >>> 32));
		result = 31 * result + (localMD5 != null ? localMD5.hashCode() : 0);
		result = 31 * result + (errorInfo != null ? errorInfo.hashCode() : 0);
		result = 31 * result + (int) (mediaFileId ^ (mediaFileId >>> 32));
		result = 31 * result + (intent != null ? intent.hashCode() : 0);
		return result;
	}
}
