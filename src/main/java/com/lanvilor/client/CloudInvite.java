/*
 * Holds invite data: an invite id, an email, owner and folder names and a folder id. Its status
 * enum converts to and from fixed strings.
 */
package com.lanvilor.client;

public class CloudInvite extends SourceItem {

    public enum InviteStatus {
        INVITED, JOINED, CREATED, REMOVING;

        /**
         * Matching is case-sensitive, and only "Created" is capitalized. Null or any unmatched
         * text gives REMOVING, so the "Removing" produced by toString comes back only through that
         * fallback.
         */
        public static InviteStatus fromString(String value) {

            if ("invited".equals(value)) {
                return INVITED;
            } else if ("joined".equals(value)) {
                return JOINED;
            } else if ("Created".equals(value)) {
                return CREATED;
            }

            return REMOVING;
        }

        @Override
        public String toString() {

            return this == INVITED ? "invited" : this == JOINED ? "joined" : this == CREATED ? "Created" : "Removing";
        }
    }

    private String email;
    private String inviteId;
    private String ownerName;
    private String folderName;
    private String folderId;

    public CloudInvite() {
        super();
    }

    public String getEmail() {
        return email;
    }

    public String getInviteId() {
        return inviteId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getOwnerName() { return ownerName ;}


    /**
     * Sets the inherited localId directly and leaves the source id unset.
     */
    public CloudInvite(long localId, String inviteId, String email,
                       String ownerName, String folderName, String folderId) {
        this.localId = localId;
        this.inviteId = inviteId;
        this.email = email;
        this.ownerName = ownerName;
        this.folderName = folderName;
        this.folderId = folderId;
    }
}
