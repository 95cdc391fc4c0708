/*
 * Carries one achievement's definition and a player's progress on it across processes as a Parcel.
 * writeToParcel and the CREATOR's createAchievement handle the same fields in the same order,
 * starting with the parcel version. The value type travels as its enum name, and parseValueType
 * turns it back into a ValueType. An achievement counts as unlocked exactly when completedAt is
 * set, so that string is sent after a presence byte and left null when the byte is not 1.
 */
package tv.zalvetra.console.api.achievements;

import android.os.Parcel;
import android.os.Parcelable;

public class OuyaAchievement implements Parcelable {
    public static enum ValueType {
        Boolean,
        Integer,
        Time
    };


    String uuid;
    String name;
    String description;
    int points;
    String packageName;

    private ValueType valueType;
    int targetValue;
    int currentValue;
    boolean hidden;

    String completedAt;
    String signature;

    int parcelVersion = 1;

    // Hide the default constructor
    OuyaAchievement() { }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public int getTargetValue() {
        return targetValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * A null completedAt means locked; any non-null string, even an empty one, counts as unlocked.
     */
    public boolean isUnlocked() {
        return completedAt != null;
    }

    /**
     * Check if this achievement is hidden, and should not be displayed unless unlocked.
     * @return if this achievement is hidden from view.
     */
    public boolean isHidden() {
        return hidden;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Matches the three type names without regard to case, so a name written by writeToParcel,
     * such as "Integer", maps back to its constant. An unknown string leaves valueType unchanged,
     * which on a fresh instance is null. A null argument throws.
     */
    void parseValueType(String type) {
        if (type.equalsIgnoreCase("boolean"))   { valueType = ValueType.Boolean;   }
        else if (type.equalsIgnoreCase("integer")) { valueType = ValueType.Integer;   }
        else if (type.equalsIgnoreCase("time"))    { valueType = ValueType.Time;      }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parcelVersion);

        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(points);
        // Sends the enum constant's name, which parseValueType reads back, so valueType must be
        // set before writing.
        dest.writeString(valueType.toString());
        dest.writeInt(targetValue);
        dest.writeInt(currentValue);
        dest.writeByte((byte)(hidden ? 1 : 0));
        dest.writeString(packageName);
        // completedAt follows its presence byte only when present, as createAchievement reads it.
        dest.writeByte((byte)(completedAt != null ? 1 : 0));
        if (completedAt != null)
            dest.writeString(completedAt);
        dest.writeString(signature);
    }

    public static Parcelable.Creator<OuyaAchievement> CREATOR = new Parcelable.Creator<OuyaAchievement>() {

        @Override
        public OuyaAchievement createFromParcel(Parcel source) {
            return createAchievement(source);
        }

        @Override
        public OuyaAchievement[] newArray(int size) {
            return createAchievementArray(size);
        }

        public OuyaAchievement createAchievement(Parcel p) {
            OuyaAchievement result = new OuyaAchievement();
            // The stored version does not change how the remaining fields are read.
            result.parcelVersion = p.readInt();

            result.uuid = p.readString();
            result.name = p.readString();
            result.description = p.readString();
            result.points = p.readInt();
            result.parseValueType(p.readString());
            result.targetValue = p.readInt();
            result.currentValue = p.readInt();
            result.hidden = p.readByte() != 0;
            result.packageName = p.readString();
            // Only a byte of exactly 1 means a completion string follows, matching the 1 or 0 that
            // writeToParcel writes.
            if(p.readByte() == 1) {
                result.completedAt = p.readString();
            }

            result.signature = p.readString();
            return result;
        }

        public OuyaAchievement[] createAchievementArray(int size) {
            return new OuyaAchievement[size];
        }
    };
}
