/*
 * Holds an account's profile: identity and name fields, plan, storage figures, root folder, status
 * values and timestamps. Dates and flags are kept as raw strings with no parsing, while the
 * storage figures are longs and lock is an int. equals and hashCode both cover all eighteen
 * fields, and toString prints every one of them, so the object works both as a value in
 * collections and in log output.
 */
package com.lanvilor.sdk.models;

import java.util.Arrays;

import util.EqualityUtils;

@SuppressWarnings("unused")
public class UserProfile extends BaseModel {
    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String plan;
    /**
     * The three storage figures are primitives, so a profile whose values were never set reports 0
     * rather than null.
     */
    private long freeSpace;
    private long totalSpace;
    private long uploadSizeLimit;
    private String rootFolderId;
    private String profileUrl;
    private int lock;
    private String verified;
    private String status;
    private String timeZone;
    /**
     * created, lastLogin and expiration stay as strings, unlike the Date that FileMetadata uses
     * for its creation time, so callers must parse them themselves and equality between them is
     * textual.
     */
    private String created;
    private String lastLogin;
    private String expiration;
    private String allowSearch;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || UserProfile.class != obj.getClass()) {
            return false;
        }

        UserProfile that = (UserProfile) obj;

        // Reference fields go through EqualityUtils.equal, while the long and int fields use
        // equalLongs and equalInts; the && chain stops at the first mismatch.
        return EqualityUtils.equal(this.id, that.id) &&
                EqualityUtils.equal(this.firstName, that.firstName) &&
                EqualityUtils.equal(this.lastName, that.lastName) &&
                EqualityUtils.equal(this.email, that.email) &&
                EqualityUtils.equal(this.plan, that.plan) &&
                EqualityUtils.equalLongs(this.freeSpace, that.freeSpace) &&
                EqualityUtils.equalLongs(this.totalSpace, that.totalSpace) &&
                EqualityUtils.equalLongs(this.uploadSizeLimit, that.uploadSizeLimit) &&
                EqualityUtils.equal(this.rootFolderId, that.rootFolderId) &&
                EqualityUtils.equal(this.profileUrl, that.profileUrl) &&
                EqualityUtils.equalInts(this.lock, that.lock) &&
                EqualityUtils.equal(this.verified, that.verified) &&
                EqualityUtils.equal(this.status, that.status) &&
                EqualityUtils.equal(this.timeZone, that.timeZone) &&
                EqualityUtils.equal(this.created, that.created) &&
                EqualityUtils.equal(this.lastLogin, that.lastLogin) &&
                EqualityUtils.equal(this.expiration, that.expiration) &&
                EqualityUtils.equal(this.allowSearch, that.allowSearch);
    }

    /**
     * Returned as the raw string; this class does not convert it to a boolean.
     */
    public String getAllowSearch() {
        return allowSearch;
    }
    public String getCreated() {
        return created;
    }

    public String getEmail() {
        return email;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getFirstName() {
        return firstName;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public String getId() {
        return id;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLastName() {
        return lastName;
    }

    public int getLock() {
        return lock;
    }

    public String getPlan() {
        return plan;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getRootFolderId() {
        return rootFolderId;
    }

    public String getStatus() {
        return status;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUploadSizeLimit() {
        return uploadSizeLimit;
    }

    public String getVerified() {
        return verified;
    }

    @Override
    public int hashCode() {
        // Primitive fields are boxed into Long and Integer before hashing, so freeSpace 5
        // contributes Long.valueOf(5).hashCode() = 5. The array lists the same eighteen fields
        // that equals compares, which keeps the hashes of equal profiles equal, and any new field
        // must be added to both methods.
        return Arrays.hashCode(new Object[] {
                id, firstName, lastName, email, plan, freeSpace,
                totalSpace, uploadSizeLimit, rootFolderId, profileUrl, lock,
                verified, status, timeZone, created, lastLogin, expiration, allowSearch });
    }

    public void setAllowSearch(String allowSearch) {
        this.allowSearch = allowSearch;
    }

    /**
     * Stored verbatim, so two profiles that hold the same instant written in different formats are
     * unequal.
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * No range check is made: any long, including a negative one, is stored as given.
     */
    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setRootFolderId(String rootFolderId) {
        this.rootFolderId = rootFolderId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stored as given; the class does not validate the zone identifier.
     */
    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUploadSizeLimit(long uploadSizeLimit) {
        this.uploadSizeLimit = uploadSizeLimit;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        // The output is labelled Sdk4User, not UserProfile. String fields are wrapped in single
        // quotes and a null one prints as 'null', so a null firstName gives firstName='null',
        // while numeric fields print bare, for example freeSpace=0.
        return "Sdk4User{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", plan='" + plan + '\'' +
                ", freeSpace=" + freeSpace +
                ", totalSpace=" + totalSpace +
                ", uploadSizeLimit=" + uploadSizeLimit +
                ", rootFolderId='" + rootFolderId + '\'' +
                ", profileUrl='" + profileUrl + '\'' +
                ", lock=" + lock +
                ", verified='" + verified + '\'' +
                ", status='" + status + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", created='" + created + '\'' +
                ", lastLogin='" + lastLogin + '\'' +
                ", expiration='" + expiration + '\'' +
                ", allowSearch='" + allowSearch + '\'' +
                '}';
    }
}
