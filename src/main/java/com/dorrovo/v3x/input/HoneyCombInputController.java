package com.dorrovo.v3x.input;

import android.os.Build;

/**
 * The gamepad mapping of GameStickInputController, for devices with API level 12 and up.
 */
public class HoneyCombInputController extends GameStickInputController
{
    public static boolean isSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
}
