package com.dorrovo.v3x;

import android.app.Application;
import android.content.Intent;

/**
 * SocialAPI is the base abstract class for social site integrations.
 * The static methods are called natively.
 */
public abstract class SocialAPI implements Application.ActivityLifecycleCallbacks
{
  public static int signInRequestCode = 200;
  public static int shareRequestCode = 400;
  
  public abstract boolean logout();
  
  /**
   * Returns the access token of the current session.
   */
  public abstract String getAccessToken();
  
  public static int sessionStatus;

  public abstract int getSignInStatus();

  /**
   * Starts the sign in.
   * 
   * @param isPublishPermission
   *          whether publish permissions are requested
   * @param permissions the names of permissions separated by commas           
   */
  public abstract boolean signIn(boolean isPublishPermission, String permissions);
  
  /**
   * Time when the login token expires.
   */
  public abstract long getExpirationDate();
  
  public abstract int presentShareLink(String uri);

  public abstract int presentAppInvite(String uri);
  
  public abstract int presentSharePhoto(String uri);
  
  /**
   * Asks the user for additional publish permissions.
   * @param permissionstring names of additional permissions separated by comma
   */
  public abstract boolean requestPublishPermissions(String permissionstring);
  
  /**
   * Asks the user for additional read permissions.
   * @param permissionstring names of additional permissions separated by comma
   */
  public abstract boolean requestReadPermissions(String permissionstring);
  
  public abstract boolean hasPermission(String permission);

  public abstract String getDialogResult();
  
  public abstract int getDialogStatus();

  public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
  
  // static methods called natively
  
  public static void nativeLogout(int value)
  {
    // value selects which SocialAPI AppActivity returns. If it returns null, no API is enabled for
    // that value and the call does nothing.
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
      socialAPI.logout();
    }
  }
  
  /**
   * Starts the sign in. Result can be retrieved by nativeGetSignInStatus().
   * 
   * @return always 0
   */
  public static int nativeSignIn(int value, int isPublishPermission, String permissions)
  {
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
      // Any non-zero isPublishPermission requests publish permissions.
      socialAPI.signIn(isPublishPermission != 0, permissions);
    }
    else
    {
      Logger.v("SocialAPI", "No Social API enabled");
    }
    // Returns 0 whether or not a sign-in was started. The outcome is read later through
    // nativeGetSignInStatus.
    return 0;
  }
  
  public static int nativeGetSignInStatus(int value)
  {
    // Stays 0 when no API is registered for value.
    int result = 0;
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
      result = socialAPI.getSignInStatus();
    }
    return result;
  }
  
  /**
   * Opens the share dialog for a link.
   * Result can be retrieved by nativeGetDialogStatus()
   * and nativeGetDialogResult().  
   */
  public static void nativePresentShareLink(String uri)
  {
      // Share, invite and permission calls always use the API with index 1. Sign-in, logout,
      // token, expiration and dialog queries take the index from native code.
      SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
      if (null != socialAPI)
      {
        socialAPI.presentShareLink(uri);
      }
  }
  
  /**
   * Opens the share dialog for a photo.
   * Result can be retrieved by nativeGetDialogStatus()
   * and nativeGetDialogResult().  
   */
  public static void nativePresentSharePhoto(String uri)
  {
      SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
      if (null != socialAPI)
      {
        socialAPI.presentSharePhoto(uri);
      }
  }

  public static void nativePresentAppInvite(String uri)
  {
      SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
      if (null != socialAPI)
      {
        socialAPI.presentAppInvite(uri);
      }
  }

  /**
   * @param permissionstring comma separated list of permissions
   * @return 1 if the request was started, otherwise 0
   */
  public static int nativeRequestNewReadPermissions(String permissionstring)
  {
    int status = 0;
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
    if (null != socialAPI)
    {
      // The boolean becomes 1 or 0 for the native caller, and stays 0 without an API.
      status = socialAPI.requestReadPermissions(permissionstring)?1:0;
    }
    return status;
  }
  
  /**
   * @param permissionstring comma separated list of permissions
   * @return 1 if the request was started, otherwise 0
   */
  public static int nativeRequestNewPublishPermissions(String permissionstring)
  {
    int status = 0;
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
    if (null != socialAPI)
    {
      status = socialAPI.requestPublishPermissions(permissionstring)?1:0;
    }
    return status;
  }
  
  public static boolean nativeHasPermission(String permission)
  {
    // Stays false when no API with index 1 exists.
    boolean status = false;
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(1);
    if (null != socialAPI)
    {
      status = socialAPI.hasPermission(permission);
    }
    return status;
  }
  
  public static String nativeGetAccessToken(int value)
  {
    // Empty string when no API is registered for value.
    String result = "";
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
      result = socialAPI.getAccessToken();
    }
    return result;
  }
  
  /**
   * Get result of share dialog.
   */
  public static String nativeGetDialogResult(int value)
  {
    // Empty string when no API is registered for value.
    String result = "";
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
        result = socialAPI.getDialogResult();
    }
    return result;
  }
  
  /**
   * Status code of a dialog, 0 when no social API is available.
   */
  public static int nativeGetDialogStatus(int value)
  {
    int result = 0; 
    SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
    if (null != socialAPI)
    {
      result = socialAPI.getDialogStatus();
    }
    return result;
  }
  
  /**
   * Returns the expiration date of the session as string.
   */
  public static String nativeGetExpirationDate(int value)
  {
      String result = "";
      SocialAPI socialAPI = AppActivity.instance.getSocialAPI(value);
      if (null != socialAPI)
      {
        // Appending the long to "" produces its decimal text, for example 12345 becomes "12345".
        // Without an API the result stays empty.
        result += socialAPI.getExpirationDate();
      }
      return result;
  }
  
}
