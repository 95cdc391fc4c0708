package com.dorrovo.v3x;

import android.util.Log;

/**
 * Log output filtered by level: 0 is silent, 1 logs exceptions, 3 adds debug and 4 logs
 * everything.
 */
public class Logger
{
    private static int logLevel = 0;

    public static void setLogLevel(int level)
    {
        logLevel = level;
    }

    public static int getLoglevel()
    {
        return logLevel;
    }

    public static void v(String tag, String message)
    {
        if (logLevel >= 4)
            Log.v(tag, message);
    }

    public static void d(String tag, String message)
    {
        if (logLevel >= 3)
            Log.d(tag, message);
    }

    public static void logException(Exception e)
    {
        if (logLevel >= 1)
            Log.e("Logger", "exception", e);
    }
}
