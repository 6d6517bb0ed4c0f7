/*
 * Immutable value holding the OS release, code name and rooted flag, created through
 * SystemInfo.OsData.create. equals accepts any OsData with the same three values, not only this
 * class. hashCode mixes the same three fields, so equal values hash alike.
 */
package app.system;

import java.util.Objects;

final class OsDataValue extends SystemInfo.OsData {
    private final String osRelease;
    private final String osCodeName;
    private final boolean rooted;

     OsDataValue(String osRelease, String osCodeName, boolean rooted) {
        // Rejecting null strings here lets equals and hashCode call methods on them without
        // checks.
        Objects.requireNonNull(osRelease, "Null osRelease");
        this.osRelease = osRelease;
        Objects.requireNonNull(osCodeName, "Null osCodeName");
        this.osCodeName = osCodeName;
        this.rooted = rooted;
     }

     @Override
     public boolean isRooted() {
        return this.rooted;
     }

     @Override
     public String getOsCodeName() {
        return this.osCodeName;
     }

     @Override
     public String getOsRelease() {
        return this.osRelease;
     }

     @Override
     public boolean equals(Object other) {
        if (other == this) {
           return true;
        }
        if (other instanceof SystemInfo.OsData) {
           SystemInfo.OsData that = (SystemInfo.OsData) other;
           return this.osRelease.equals(that.getOsRelease())
                 && this.osCodeName.equals(that.getOsCodeName())
                 && this.rooted == that.isRooted();
        }
        return false;
     }

     @Override
     public int hashCode() {
        int releaseHash = this.osRelease.hashCode();
        int codeNameHash = this.osCodeName.hashCode();
        // These are the values Boolean.hashCode gives for true and false.
        int rootedHash = this.rooted ? 1231 : 1237;

        // Xors the release hash with 1000003, multiplies by 1000003, xors the code-name hash,
        // multiplies again and xors the rooted hash, so the order of the fields changes the
        // result.
        return ((releaseHash ^ 1000003) * 1000003 ^ codeNameHash) * 1000003 ^ rootedHash;
     }

     @Override
     public String toString() {
        return "OsData{osRelease=" + this.osRelease
              + ", osCodeName=" + this.osCodeName
              + ", isRooted=" + this.rooted
              + "}";
     }
}
