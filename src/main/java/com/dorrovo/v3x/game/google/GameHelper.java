package com.dorrovo.v3x.game.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play games and tells the listener how it went.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Told when sign-in succeeds or fails.
     */
    public interface GameHelperListener
    {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    static final String TAG = "GameHelper";

    /**
     * Result code of a games screen whose player signed out there: the client must reconnect.
     */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    Activity mActivity;
    boolean mDebugLog;
    boolean mConnecting;
    GameHelperListener mListener;
    GoogleApiClient mGoogleApiClient;

    /**
     * @param activity the activity the sign-in runs for
     * @param clientsToUse the game services the client uses
     */
    public GameHelper(Activity activity, int clientsToUse)
    {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
    }

    /**
     * Builds the client; call once, before onStart.
     */
    public void setup(GameHelperListener listener)
    {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
    }

    public GoogleApiClient getApiClient()
    {
        return mGoogleApiClient;
    }

    /**
     * Signs in as the activity starts.
     */
    public void onStart(Activity activity)
    {
        mActivity = activity;
        if (!isSignedIn())
            connect();
    }

    public void onStop()
    {
        mGoogleApiClient.disconnect();
        mConnecting = false;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        if (responseCode == RESULT_RECONNECT_REQUIRED)
            mGoogleApiClient.disconnect();
    }

    public boolean isSignedIn()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting()
    {
        return mConnecting;
    }

    public void connect()
    {
        mConnecting = true;
        mGoogleApiClient.connect();
    }

    public void signOut()
    {
        mGoogleApiClient.disconnect();
    }

    /**
     * Signs in again because the player asked to.
     */
    public void beginUserInitiatedSignIn()
    {
        if (!isSignedIn())
            connect();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        mConnecting = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        mConnecting = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        mConnecting = false;
        if (mDebugLog)
            Log.d(TAG, "sign in failed: " + result.getErrorCode());
        mListener.onSignInFailed();
    }
}
