/*
 * Robolectric tests of GooglePlayGamesImpl against the in-memory Play services stubs. Sign-in and
 * availability follow the system properties gms.player.id and gms.availability, which the stub
 * client and availability check read. A score query returns an id whose row count may still be -1
 * when the call returns, so the results helper polls it. The tests cover refusals while signed
 * out, ranking and filtering of rows, dashboard intents per scope, the outdated-services dialog,
 * and image downloads.
 */
package com.dorrovo.v3x.game.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dorrovo.kosmikrevenge.GameTestBase;
import com.dorrovo.v3x.R;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Invitations;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class PlayGamesTest extends GameTestBase
{
    /**
     * A caller whose context receives loaded images, as downloadContentFile expects.
     */
    public static class ImageActivity extends Activity implements ImageManager.OnImageLoadedListener
    {
        /**
         * Set by onImageLoaded; the download test reads it to see that the load reached this
         * activity's listener.
         */
        Uri loaded;

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
        {
            loaded = uri;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so started intents and the loaded Uri don't
     * carry over between tests.
     */
    private final ImageActivity activity = Robolectric.buildActivity(ImageActivity.class).setup().get();

    /**
     * Polls every 10 ms, up to 200 times (about 2 s), while the count is -1. A count still -1
     * after that is returned as is, and the caller's assert then fails.
     */
    private static int results(GooglePlayGamesImpl play, int query) throws InterruptedException
    {
        for (int tries = 0; tries < 200 && play.getResultScoresResults(query) == -1; tries++)
            Thread.sleep(10);
        return play.getResultScoresResults(query);
    }

    @Test
    public void signInScoresAchievementsAndDashboard() throws Exception
    {
        GooglePlayGamesImpl play = new GooglePlayGamesImpl();
        // Before connect, retrievesScores and reportAchievement answer -1, while reportScore still
        // answers 0.
        assertEquals(0, play.onCreate(activity));
        assertEquals(0, play.isSignedIn());
        assertEquals(-1, play.retrievesScores("board", 0, LeaderboardVariant.TIME_SPAN_ALL_TIME, 10, 0));
        assertEquals(0, play.reportScore("board", 1, 0));
        assertEquals(-1, play.reportAchievement("first", true));

        // The stub client signs in whatever id this property names, and connect makes
        // GameAPI.mPlayerID follow it.
        System.setProperty("gms.player.id", "commander");
        assertEquals(0, play.connect());
        assertEquals(1, play.isSignedIn());
        assertEquals("commander", GameAPI.mPlayerID);

        play.reportScore("board", 1200, 3);
        int query;
        int tries = 0;
        // A score just reported may be missing from the first query's rows. The query is therefore
        // reissued while it finishes with 0 rows, up to 200 times.
        do
            query = play.retrievesScores("board", 0, LeaderboardVariant.TIME_SPAN_ALL_TIME, 10, 0);
        while (results(play, query) == 0 && ++tries < 200);
        assertEquals(1, results(play, query));
        // Rows are semicolon-separated: rank, score, the third argument given to reportScore (3
        // here), the player id, and a numeric last field.
        assertTrue(play.getResultScoresRow(query, 0).matches("1;1200;3;commander;\\d+"));
        play.onPause();
        // onPause drops held query results, so the same id now reads -1.
        assertEquals(-1, play.getResultScoresResults(query));

        // With false as the second argument, reportAchievement answers 0, and the stub's
        // achievement load then lists the id.
        assertEquals(0, play.reportAchievement("first", false));
        assertEquals("first", loadedAchievement(play));

        assertEquals(0, play.showDashboard(1));
        ShadowActivity.IntentForResult dashboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, dashboard.intent.getAction());
        // Feeding back the dashboard's request code with RESULT_CANCELED makes getDashboardStatus
        // report that result code.
        play.onActivityResult(dashboard.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, play.getDashboardStatus());
    }

    private static String loadedAchievement(GooglePlayGamesImpl play)
    {
        final String[] id = new String[1];
        // The stub PendingResult calls back before setResultCallback returns, so id[0] is filled
        // by the next line.
        Games.Achievements.load(play.mHelper.getApiClient(), false).setResultCallback(
            result -> id[0] = result.getAchievements().iterator().next().getAchievementId());
        return id[0];
    }

    @Test
    public void scoreRowsAreRankedClampedAndFilteredByCollection() throws Exception
    {
        // Instances signed in as rival and hero share the stubs' in-memory leaderboard, so hero's
        // query sees the rival's 900.
        GooglePlayGamesImpl rival = signedIn(activity, "rival");
        rival.challengeScore("rows", 900, 0);
        GooglePlayGamesImpl play = signedIn(activity, "hero");
        play.challengeScore("rows", 500, 0);
        // Hero's 700 with tag 42 is ranked and his 500 is not, so only a player's best score makes
        // a row.
        play.challengeScore("rows", 700, 42);

        int top = play.retrievesScores("rows", 0, LeaderboardVariant.TIME_SPAN_DAILY, 25, 0);
        // A count of 0 still yields one row.
        int clamped = play.retrievesScores("rows", 0, LeaderboardVariant.TIME_SPAN_DAILY, 0, 0);
        int social = play.retrievesScores("rows", 1, LeaderboardVariant.TIME_SPAN_DAILY, 25, 2);
        // Query ids are issued in sequence.
        assertEquals(top + 1, clamped);
        assertEquals(2, results(play, top));
        assertTrue(play.getResultScoresRow(top, 0).startsWith("1;900;0;rival;"));
        assertTrue(play.getResultScoresRow(top, 1).startsWith("2;700;42;hero;"));
        assertEquals(1, results(play, clamped));
        assertEquals(1, results(play, social));
        // With collection 1, only hero's row comes back, ranked 1 within it.
        assertTrue(play.getResultScoresRow(social, 0).startsWith("1;700;42;hero;"));
        // An id never issued reads as a row of empty fields.
        assertEquals(";;;;;", play.getResultScoresRow(social + 1, 0));
    }

    @Test
    public void theDashboardScopesAndSignInWhenSignedOut()
    {
        GooglePlayGamesImpl play = new GooglePlayGamesImpl();
        play.onCreate(activity);
        // While signed out, showDashboard answers -1, leaves the status at -1 and starts sign-in,
        // which creates mHelper.
        assertEquals(-1, play.showDashboard(0));
        assertEquals(-1, play.getDashboardStatus());
        assertNotNull("showDashboard starts the sign-in", play.mHelper);

        System.setProperty("gms.player.id", "viewer");
        play.connect();
        // Scopes 0 and 3 both open leaderboards, 1 opens achievements and 2 opens invitations.
        // Each scope starts with request code 1932 and sets the status to 1.
        String[] actions = { Leaderboards.ACTION_SHOW_LEADERBOARDS, Achievements.ACTION_SHOW_ACHIEVEMENTS,
            Invitations.ACTION_SHOW_INVITATIONS, Leaderboards.ACTION_SHOW_LEADERBOARDS };
        for (int scope = 0; scope < actions.length; scope++)
        {
            assertEquals(0, play.showDashboard(scope));
            assertEquals(1, play.getDashboardStatus());
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(actions[scope], started.intent.getAction());
            assertEquals(1932, started.requestCode);
        }
    }

    @Test
    public void anOutdatedServiceAsksForTheUpdateOnce()
    {
        System.setProperty("gms.availability", String.valueOf(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED));
        GooglePlayGamesImpl play = new GooglePlayGamesImpl();
        play.onCreate(activity);
        // The second onCreate on the same activity must not show the update dialog again.
        play.onCreate(activity);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.gamehelper_outdated_gms_title), shown.getTitle().toString());
        assertEquals(activity.getString(R.string.gamehelper_outdated_gms_body), shown.getMessage().toString());
        assertEquals(activity.getString(R.string.gamehelper_outdated_update),
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());

        // These codes make onCreate answer -1 on new instances, and the dialog count stays at 1
        // afterwards.
        for (int code : new int[] { ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_DISABLED, ConnectionResult.SERVICE_INVALID })
        {
            System.setProperty("gms.availability", String.valueOf(code));
            assertEquals(-1, new GooglePlayGamesImpl().onCreate(activity));
        }
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void contentDownloadsFailBeforeOnCreateAndLoadAfter()
    {
        GooglePlayGamesImpl play = new GooglePlayGamesImpl();
        URLRequest.URLDownload download = new URLRequest.URLDownload();
        // Before onCreate, the download fails at once with response code 500.
        play.downloadContentFile(download, 0, Uri.parse("file:///missing.png"));
        assertEquals(500, download.responseCode);

        play.onCreate(activity);
        URLRequest.URLDownload second = new URLRequest.URLDownload();
        play.downloadContentFile(second, 0, Uri.parse("file:///missing.png"));
        // Idling the main looper runs any work the download posted there before the checks.
        ShadowLooper.idleMainLooper();
        // The file does not exist, yet the download reports 0 and the activity's listener still
        // gets the Uri, because the stub ImageManager hands over a null drawable for an unreadable
        // file.
        assertEquals(0, second.responseCode);
        assertEquals(Uri.parse("file:///missing.png"), activity.loaded);
    }
}
