package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play games' list of loaded achievements.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
    private final List<Achievement> achievements;

    /**
     * Keeps the given list itself and has no release(), which Play Games' buffers have.
     */
    AchievementBuffer(List<Achievement> achievements)
    {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return achievements.iterator();
    }
}
