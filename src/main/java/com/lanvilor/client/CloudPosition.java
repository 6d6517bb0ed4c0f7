/*
 * Records a playback or reading position for a file, together with the file's local path and size
 * and the content duration. The position type maps to and from stored integers. create builds a
 * record from a CloudFile.
 */
package com.lanvilor.client;

public class CloudPosition extends SourceItem {

    public enum PositionType {
        NONE(0), AUDIO(1), VIDEO(2), BOOK(3);

        private int value;

        PositionType(int v) {
            value = v;
        }

        /**
         * Linear scan over the constants, for example 2 gives VIDEO and 7 gives NONE.
         */
        public static PositionType fromInt(int intType) {
            for (PositionType type : PositionType.values()) {
                if (type.toInt() == intType) {
                    return type;
                }
            }
            return NONE;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Whether a position in an item of that length (in seconds) is worth keeping: a known length
     * and a kind of position.
     */
    public static boolean isValid(long durationSeconds, PositionType type) {
        return durationSeconds > 0 && type != PositionType.NONE;
    }

    /**
     * The path comes from getLocalPath, so links are unwrapped. position is unboxed and must be
     * non-null, while a null duration is stored as 0.
     */
    public static CloudPosition create(CloudFile file, PositionType type,
                                       Long position, Long duration) {
        CloudPosition result = new CloudPosition();
        result.setSourceId(file.getSourceId());
        result.localPath = file.getLocalPath();
        result.fileSize = file.getSize();
        result.type = type;
        result.position = position;
        result.duration = duration != null ? duration : 0;

        return result;
    }

    private String localPath;

    private long position;

    private long fileSize;

    private long duration;

    private PositionType type;

    public String getLocalPath() {
        return localPath;
    }

    public long getPosition() {
        return position;
    }

    public PositionType getType() {
        return type;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setType(PositionType type) {
        this.type = type;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
