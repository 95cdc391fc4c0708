/*
 * Calls the static native-facing entry points of AnalyticsAPI and SocialAPI while the game screen
 * runs, and checks what they return. Analytics answers come from the default Locale, the OS
 * release and the active network. Tracked events reach the running activity's analytics object
 * with their JSON values parsed into a map and their mode number mapped to a Mode. With no social
 * API, every social call answers 0, false or an empty string.
 */
package com.dorrovo.v3x;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.dorrovo.kosmikrevenge.GameTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EngineCallsTest extends GameTestBase
{
    @Test
    public void analyticsCallsAnswerFromTheRunningGame()
    {
        Activity game = startGame().get();
        assertEquals(Locale.getDefault().getCountry(), AnalyticsAPI.nativeGetCountry());
        assertEquals(Locale.getDefault().getLanguage(), AnalyticsAPI.nativeGetLanguage());
        assertEquals("Android " + Build.VERSION.RELEASE, AnalyticsAPI.nativeGetOperatingSystem());
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(connectivity.getActiveNetworkInfo().getTypeName(), AnalyticsAPI.nativeGetConnectionType());
        // The key "server" reads as an empty string here.
        assertEquals("", AnalyticsAPI.nativeGetRemoteConfig("server"));
        // Only checked not to throw.
        AnalyticsAPI.nativeTrackEvent("level", "{\"n\":\"1\"}", 1);
    }

    @Test
    public void withoutANetworkTheConnectionTypeIsUnknown()
    {
        Activity game = startGame().get();
        // With no active network the type falls back to "Unknown" rather than failing on the null
        // network info.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Unknown", AnalyticsAPI.nativeGetConnectionType());
    }

    @Test
    public void trackedEventsMapTheirModeAndValues()
    {
        AppActivity game = startGame().get();
        final List<String> tracked = new ArrayList<String>();
        // Replaces the activity's analytics so that each tracked event is recorded as name, values
        // and mode in one string.
        game.analytics = new AnalyticsAPI()
        {
            @Override
            public void trackEvent(String name, HashMap<String, String> values, Mode mode)
            {
                tracked.add(name + values + mode);
            }

            // The lifecycle callbacks are left empty; only trackEvent is observed.
            public void onActivityCreated(Activity a, android.os.Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        };
        // Mode 0 is Immediate, 1 Start and 2 End, and the unknown 7 falls back to Immediate. Valid
        // JSON becomes the map {k=v], while an empty string, null or text that is not JSON each
        // give an empty map.
        AnalyticsAPI.nativeTrackEvent("a", "{\"k\":\"v\"}", 0);
        AnalyticsAPI.nativeTrackEvent("b", "", 1);
        AnalyticsAPI.nativeTrackEvent("c", null, 2);
        AnalyticsAPI.nativeTrackEvent("d", "not json", 7);
        assertEquals("[a{k=v}Immediate, b{}Start, c{}End, d{}Immediate]", tracked.toString());
    }

    @Test
    public void socialCallsAnswerAsWithoutASocialApi()
    {
        startGame();
        // API numbers 0 to 2 all answer as if no social API were set up.
        for (int api = 0; api < 3; api++)
        {
            assertEquals(0, SocialAPI.nativeSignIn(api, 1, "email"));
            assertEquals(0, SocialAPI.nativeGetSignInStatus(api));
            assertEquals("", SocialAPI.nativeGetAccessToken(api));
            assertEquals("", SocialAPI.nativeGetDialogResult(api));
            assertEquals(0, SocialAPI.nativeGetDialogStatus(api));
            assertEquals("", SocialAPI.nativeGetExpirationDate(api));
            SocialAPI.nativeLogout(api);
        }
        assertEquals(0, SocialAPI.nativeRequestNewReadPermissions("email"));
        assertEquals(0, SocialAPI.nativeRequestNewPublishPermissions("publish_actions"));
        assertFalse(SocialAPI.nativeHasPermission("email"));
        // The present calls return nothing and only have to not throw.
        SocialAPI.nativePresentShareLink("http://localhost/");
        SocialAPI.nativePresentSharePhoto("file:///shot.png");
        SocialAPI.nativePresentAppInvite("http://localhost/");
    }
}
