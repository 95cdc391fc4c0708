package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play games' achievements: the achievements each player unlocked, kept in
 * memory. An unlock with or without banner unlocks the same; the stand-in shows no banner.
 */
public class Achievements
{
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public static class LoadAchievementsResult
    {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements)
        {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements()
        {
            return achievements;
        }
    }

    private final Set<String> unlocked = new LinkedHashSet<String>();

    public synchronized void unlock(GoogleApiClient client, String id)
    {
        unlocked.add(client.getAccountName() + "/" + id);
    }

    public void unlockImmediate(GoogleApiClient client, String id)
    {
        unlock(client, id);
    }

    /**
     * Lists only the achievements this account unlocked, with no locked ones or states as Play
     * Games gives, and ignores forceReload.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
    {
        String prefix = client.getAccountName() + "/";
        List<Achievement> list = new ArrayList<Achievement>();
        for (String key : unlocked)
        {
            if (key.startsWith(prefix))
                list.add(new Achievement(key.substring(prefix.length())));
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(list)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client)
    {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }
}
