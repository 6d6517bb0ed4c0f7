/*
 * Holds a user's id, names, email, photo URL, a registration time and a temp-account marker. It
 * derives display and short names that fall back to the email, and decides when the record is
 * stale. getSourceId is overridden to return the user id.
 */
package com.lanvilor.client;

import android.text.TextUtils;

import java.util.Date;

public class CloudUser extends SourceItem {
    public enum TempType {
        NONE(0), FAKE_EMAIL(1);
        final int value;

        TempType(int value) {
            this.value = value;
        }

        /**
         * Maps 1 to FAKE_EMAIL and every other number to NONE.
         */
        public static TempType setValue(int value) {
            switch (value) {
                case 1:
                    return FAKE_EMAIL;
                case 0:
                default:
                    return NONE;
            }
        }

        public int getValue() {
            return value;
        }

        /**
         * Prints the stored number, for example "1" for FAKE_EMAIL.
         */
        @Override
        public String toString() {
            return String.valueOf(value);
        }

    }

    private String email;
    private String userId;
    private String firstName;
    private String lastName;
    private String photoUrl;
    private Date registeredAt;
    private TempType tempType;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    /**
     * The getters turn null names into empty strings. First name "Ann" and an empty last name give
     * "Ann " trimmed to "Ann", while two empty names give " " trimmed to "", so the email is
     * returned.
     */
    public String getDisplayName() {
        final String fullName = String.format("%s %s", getFirstName(), getLastName()).trim();
        return TextUtils.isEmpty(fullName) ? email : fullName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    /**
     * Returns userId, which the constructors set, instead of the inherited source id.
     */
    @Override
    public String getSourceId() {
        return userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getShortName() {
        final String rv = getFirstName();

        return TextUtils.isEmpty(rv) ? email : rv;
    }

    public TempType getTempType() {
        return tempType;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A null tempType counts as temp, because null differs from NONE.
     */
    public boolean isTemp() {
        return tempType != TempType.NONE;
    }

    public boolean isStale(boolean force) {
        // Stale when forced for a temp user, or when registeredAt is more than two weeks away from now
        boolean needUpdate = force && tempType != TempType.NONE;

        // This branch requires a non-null registeredAt. Math.abs makes a time in the future count
        // as stale too, and 1209600000 ms is 14 × 86,400,000 ms.
        if (!needUpdate) {
            final long now = System.currentTimeMillis();
            final long lastSynced = registeredAt.getTime();
            final long r = Math.abs(now - lastSynced);
            needUpdate = r > 1209600000L;
        }

        return needUpdate;
    }

    /**
     * Leaves localId at its default. The second constructor sets it as well.
     */
    public CloudUser(String userId, String firstName, String lastName,
                     String email, String photoUrl,
                     Date registeredAt, TempType tempType) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.registeredAt = registeredAt;
        this.tempType = tempType;
    }

    public CloudUser(long localId, String userId, String firstName,
                     String lastName, String email, String photoUrl,
                     Date registeredAt, TempType tempType) {
        this.localId = localId;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.registeredAt = registeredAt;
        this.tempType = tempType;
    }
}
