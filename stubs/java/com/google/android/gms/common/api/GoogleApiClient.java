package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for Google Play services' client. Connecting signs in the player whoever runs the game
 * names in the setting gms.player.id (a system property); without one, or without the services,
 * the connection fails. Connections finish at once.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final GoogleApiClient client;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            client = new GoogleApiClient(context, callbacks, failedListener);
        }

        /**
         * This stub builds with no API added, whereas Google Play services' build() throws in that
         * case.
         */
        public GoogleApiClient build()
        {
            return client;
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private String accountName;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * In Google Play services, connect() returns at once and the callbacks come later on the main
     * thread; this stub runs them before connect returns.
     */
    public void connect()
    {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        String player = System.getProperty("gms.player.id");
        if (available != ConnectionResult.SUCCESS)
            failedListener.onConnectionFailed(new ConnectionResult(available));
        else if (player == null)
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        else
        {
            accountName = player;
            callbacks.onConnected(null);
        }
    }

    public void disconnect()
    {
        accountName = null;
    }

    public boolean isConnected()
    {
        return accountName != null;
    }

    /**
     * The signed-in player's id, null while not connected.
     */
    public String getAccountName()
    {
        return accountName;
    }
}
