package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play games' players.
 */
public class Players
{
    public String getCurrentPlayerId(GoogleApiClient client)
    {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected");
        // Returns the account name, not a Play Games player id.
        return client.getAccountName();
    }
}
