package com.dorrovo.kosmikrevenge;

import android.app.Application;

public class rlxApplication extends Application
{
    public static void LoadModule()
    {
        // The native methods declared here and called by the activity need this library loaded
        // first.
        System.loadLibrary("native-lib");
    }

    /**
     * Only setValid sets this, and nothing here clears it.
     */
    public static boolean valid;
    
    public static boolean isValid()
    {
        return rlxApplication.valid;
    }
    public static void setValid()
    {
        rlxApplication.valid = true;
    }

  /**
   * Native method to send the SKU to the game code.
   *
   * @param skutype
   *            The SKU value.
   */
  native public static void setSku(int skutype);
}
