package com.dorrovo.kosmikrevenge;

import android.app.Application;

import com.dorrovo.v3x.AppActivity;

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

  /**
   * Native method to send the new surface size and display rotation to the game code.
   */
  native public static void onSurfaceChanged(int width, int height, int rotation);

  /**
   * Native method to initialise the game code with the packed screen and GL flags.
   */
  native public static void onInit(int flags);

  /**
   * Native method to send one pointer of a touch event to the game code.
   */
  native public static void onTouchEvent(int pointerId, float x, float y, int action, long eventTime);

  /**
   * Hands a license expiry to the running game activity.
   */
  public static void onLicenseExpired()
  {
      if (AppActivity.instance != null)
      {
          AppActivity.instance.onLicenseExpired();
      }
  }
}
