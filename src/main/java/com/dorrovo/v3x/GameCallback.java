package com.dorrovo.v3x;

/**
 * Calls an AppActivityBase screen answers for the engine.
 */
public interface GameCallback
{
    int getNotificationCode(int key);

    void pauseEngine();

    void resumeEngine();

    int getProperty(String device);
}
