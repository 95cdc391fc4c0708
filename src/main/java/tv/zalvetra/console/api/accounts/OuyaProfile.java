/*
 * Holds a user profile's internal id, username and founder and guest flags, and moves them between
 * processes in two forms: a Bundle keyed by the KEY_ constants, and a Parcel. The Bundle
 * constructor and toBundle match each other by key. writeToParcel and readFromParcel match each
 * other by position, so their field order must stay the same. The parcel version travels in both
 * forms. The protected no-argument constructor lets CREATOR build a blank instance and fill it
 * through readFromParcel.
 */
package tv.zalvetra.console.api.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OuyaProfile implements Parcelable {

    public static final String KEY_INTERNAL_ID = "internalid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_FOUNDER = "founder";
    public static final String KEY_GUEST = "guest";

    public static final String KEY_PARCEL_VERSION = "parcelVersion";


    // Parcel version of this profile
    private int parcelVersion = 1;
    private String internalId;
    private String username;
    private boolean founder;
    private boolean guest;

    protected OuyaProfile() { }

    public OuyaProfile(Bundle data) {
        // Missing keys fall back to defaults: version 1 and false for both flags. Missing strings
        // come back as null.
        this.parcelVersion = data.getInt(KEY_PARCEL_VERSION, 1);
        this.internalId = data.getString(KEY_INTERNAL_ID);
        this.username = data.getString(KEY_USERNAME);
        this.founder = data.getBoolean(KEY_FOUNDER, false);
        this.guest = data.getBoolean(KEY_GUEST, false);
    }

    public void setParcelVersion(int versionNumber) {
        this.parcelVersion = versionNumber;
    }

    public String getUsername() {
        return username;
    }

    public boolean isFounder() {
        return founder;
    }

    public boolean isGuest() {
        return guest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle toBundle() {
        Bundle result = new Bundle();
        result.putInt(KEY_PARCEL_VERSION, parcelVersion);
        result.putString(KEY_INTERNAL_ID, internalId);
        result.putString(KEY_USERNAME, username);
        result.putBoolean(KEY_FOUNDER, founder);
        result.putBoolean(KEY_GUEST, guest);

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parcelVersion);
        dest.writeString(internalId);
        dest.writeString(username);
        // Each boolean travels as one byte, 1 for true and 0 for false; readFromParcel treats any
        // nonzero byte as true.
        dest.writeByte((byte)(founder ? 1 : 0));
        dest.writeByte((byte)(guest ? 1 : 0));
    }

    public String getInternalID() {
        return internalId;
    }

    /**
     * Reads in exactly the order writeToParcel writes: version, internal id, username, founder
     * byte, guest byte. It fills an existing instance instead of creating one, so CREATOR supplies
     * the target object.
     */
    static protected void readFromParcel(Parcel src, OuyaProfile dest) {
        dest.parcelVersion = src.readInt();
        dest.internalId = src.readString();
        dest.username = src.readString();
        dest.founder = src.readByte() != 0;
        dest.guest = src.readByte() != 0;
    }

    public static final Parcelable.Creator<OuyaProfile> CREATOR = new Parcelable.Creator<OuyaProfile>() {
        @Override
        public OuyaProfile createFromParcel(Parcel source) {
            return createProfile(source);
        }

        @Override
        public OuyaProfile[] newArray(int size) {
            return createProfileArray(size);
        }

        public OuyaProfile createProfile(Parcel p) {
            OuyaProfile profile = new OuyaProfile();
            readFromParcel(p, profile);
            return profile;
        }

        public OuyaProfile[] createProfileArray(int size) {
            return new OuyaProfile[size];
        }
    };

}
