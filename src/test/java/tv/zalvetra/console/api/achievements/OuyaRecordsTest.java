/*
 * Round-trip tests for OuyaProfile and OuyaAchievement. Each record is written to a Parcel, the
 * read position is rewound, and the record is rebuilt through its CREATOR. The profile first also
 * passes through toBundle and its Bundle constructor. The checks compare the fields read back,
 * including the parcel version, the signature and the unlock state.
 */
package tv.zalvetra.console.api.achievements;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import com.dorrovo.kosmikrevenge.GameTestBase;

import org.junit.Test;

import tv.zalvetra.console.api.accounts.OuyaProfile;

public class OuyaRecordsTest extends GameTestBase
{
    private static OuyaProfile throughParcel(OuyaProfile profile)
    {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding
        // createFromParcel would start reading past what was written.
        parcel.setDataPosition(0);
        return OuyaProfile.CREATOR.createFromParcel(parcel);
    }

    private static OuyaAchievement throughParcel(OuyaAchievement achievement)
    {
        Parcel parcel = Parcel.obtain();
        achievement.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return OuyaAchievement.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aProfileSurvivesBundleAndParcelRoundTrips()
    {
        Bundle data = new Bundle();
        data.putString(OuyaProfile.KEY_INTERNAL_ID, "id-9");
        data.putString(OuyaProfile.KEY_USERNAME, "Zed");
        data.putBoolean(OuyaProfile.KEY_FOUNDER, true);
        OuyaProfile profile = new OuyaProfile(data);
        // The parcel version set here must come back under KEY_PARCEL_VERSION after both the
        // Bundle and the Parcel trip.
        profile.setParcelVersion(2);

        // Bundle first, then Parcel, so toBundle, the Bundle constructor, writeToParcel and
        // CREATOR must all keep the fields.
        OuyaProfile copy = throughParcel(new OuyaProfile(profile.toBundle()));
        assertEquals("id-9", copy.getInternalID());
        assertEquals("Zed", copy.getUsername());
        assertTrue(copy.isFounder());
        // The guest flag was never put in the bundle and reads back false.
        assertFalse(copy.isGuest());
        assertEquals(2, copy.toBundle().getInt(OuyaProfile.KEY_PARCEL_VERSION));
    }

    private static OuyaAchievement achievement(String completedAt)
    {
        OuyaAchievement achievement = new OuyaAchievement();
        achievement.uuid = "a-1";
        achievement.name = "Ace";
        achievement.description = "Win";
        achievement.points = 10;
        // The type is given as the string INTEGER and reads back as ValueType.Integer.
        achievement.parseValueType("INTEGER");
        achievement.targetValue = 5;
        achievement.currentValue = 3;
        achievement.hidden = true;
        achievement.packageName = "com.dorrovo.kosmikrevenge";
        // A null completedAt reads as locked; a date string, as in the second case below, reads as
        // unlocked.
        achievement.completedAt = completedAt;
        achievement.signature = "sig";
        return achievement;
    }

    @Test
    public void anAchievementSurvivesAParcelRoundTrip()
    {
        // A null completedAt must survive the parcel write and read.
        OuyaAchievement locked = throughParcel(achievement(null));
        assertFalse(locked.isUnlocked());
        assertEquals("sig", locked.getSignature());
        assertEquals(OuyaAchievement.ValueType.Integer, locked.getValueType());
        assertEquals("a-1", locked.getUUID());
        assertEquals(3, locked.getCurrentValue());
        assertTrue(locked.isHidden());

        OuyaAchievement unlocked = throughParcel(achievement("2026-12-16"));
        assertTrue(unlocked.isUnlocked());
        assertEquals("2026-12-16", unlocked.getCompletedAt());
        assertEquals("sig", unlocked.getSignature());
    }
}
