package com.google.android.gms.games.achievement;

/**
 * Stand-in for a Google Play games achievement the player has unlocked. The stand-in keeps no
 * achievement texts: the description is empty.
 */
public class Achievement
{
    private final String achievementId;

    Achievement(String achievementId)
    {
        this.achievementId = achievementId;
    }

    public String getAchievementId()
    {
        return achievementId;
    }

    public String getDescription()
    {
        return "";
    }
}
