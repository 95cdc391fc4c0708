package com.dorrovo.v3x;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for analytics tools. This class provides a set of static
 * methods, which are intended to be called natively.
 */
public abstract class AnalyticsAPI implements Application.ActivityLifecycleCallbacks
{
  public enum Mode {Immediate, Start, End};
  
  /**
   * Tracks an event.
   * 
   * @param name
   *          the name of the event
   * @param values
   *          the attributes which are set for the event
   * @param mode
   *          tells if event start, end or immediate event tracking method is
   *          called
   */
  public abstract void trackEvent(String name, HashMap<String, String> values, Mode mode);
  
  public static String serial = Build.SERIAL;
  public static String logTag = "AnalyticsAPI";

  public static String nativeGetCountry()
  {
    return Locale.getDefault().getCountry();
  }
  
  public static String nativeGetLanguage()
  {
    return Locale.getDefault().getLanguage();
  }
  
  public static String nativeGetOperatingSystem()
  {
      return "Android " + Build.VERSION.RELEASE;
  }

  public static String nativeGetConnectionType()
  {
    // Depends on AppActivity.instance, which the activity assigns first thing in onCreate.
    ConnectivityManager cm = (ConnectivityManager) AppActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo connectionInfo = cm.getActiveNetworkInfo();
    // With no active network this returns "Unknown" instead of a type name.
    if (null == connectionInfo)
    {
      return "Unknown";
    }
    return cm.getActiveNetworkInfo().getTypeName();
  }
  
  public static native void nativeSetPushImpact(int pushImpact);
  
  public static String nativeGetRemoteConfig(String key)
  {
    String result = AppActivity.instance.getRemoteConfig(key);
    if (null == result)
    {
      // Native callers always get a string, never null.
      result = "";
    }
    return result;
  }

  /**
   * This method is intended to be called from native code.
   * 
   * @param name
   *          the name of the event
   * @param values
   *          the attributes which are set for the event as JSON object
   * @param mode
   *          the mode as enum value
   */
  public static void nativeTrackEvent(String name, String values, int mode)
  {
    if (null != name)
    {
        Logger.v(logTag, name);
    }
    if (null != values)
    {
      Logger.v(logTag, values);
    }
    // The name and values are logged above even when no tracker is set.
    if (null == AppActivity.instance.analytics)
    {
      // no analytics tracker enabled - do nothing
      return;
    }
    HashMap<String, String> eventValues = new HashMap<String, String>();
    // Null or empty values give an empty map. If the JSON is malformed, the error is logged and
    // the event is still tracked with whatever was parsed.
    if (null != values && values.length() > 0)
    {
        try
        {
          JSONObject json = new JSONObject(values);
          Iterator<?> keys = json.keys();
    
          while (keys.hasNext())
          {
            String key = keys.next().toString();
            String value = json.getString(key);
            eventValues.put(key, value);
          }

        }
        catch (JSONException e)
        {
          Logger.logException(e);
        }
    }
    // Mode 1 maps to Start and 2 to End. Any other value, including 0, maps to Immediate.
    AppActivity.instance.analytics.trackEvent(name, eventValues, mode == 1?Mode.Start:mode == 2?Mode.End:Mode.Immediate);
  }
}
