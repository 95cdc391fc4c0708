package engine.core.app.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorrovo.v3x.AppActivity;

import engine.core.app.StateCallbacks;
import engine.core.app.addons.base.AddonManager;
import engine.core.app.notifications.client.NotificationService;
import engine.core.app.reporting.client.ReportingService;

/**
 * Game activity base: sets the game up through initGame once onCreate has finished, and offers
 * the quit dialog, the system bar and notification calls the game screen uses.
 */
public abstract class BillingActivity extends AppActivity
{
    public StateCallbacks stateCallbacks;
    public ReportingService reportingService;
    public NotificationService notificationService;
    public AddonManager addonManager;

    /**
     * Set by initGame once the game is set up.
     */
    public boolean gameStarted;

    private boolean active;

    /**
     * Sets the game up; runs once, after onCreate, while the splash layout shows.
     */
    public abstract void initGame();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                initGame();
            }
        });
    }

    @Override
    protected void onResume()
    {
        active = true;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        active = false;
    }

    /**
     * True while the activity is resumed.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Shows a message whose only button quits the game.
     */
    public void showQuitDialog(int messageRes, int buttonRes)
    {
        new AlertDialog.Builder(this)
            .setMessage(messageRes)
            .setCancelable(false)
            .setPositiveButton(buttonRes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handleQuit();
                }
            })
            .show();
    }

    public void handleQuit()
    {
        finish();
    }

    /**
     * Hides the system bars over the given view.
     */
    public void hideButtons(final View view)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    /**
     * The app's private files directory.
     */
    public String getInternalPath()
    {
        return getFilesDir().getAbsolutePath();
    }
}
