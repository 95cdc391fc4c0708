package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play games' invitations: the inbox screen's intent.
 */
public class Invitations
{
    public static final String ACTION_SHOW_INVITATIONS = "com.google.android.gms.games.SHOW_INVITATIONS";

    public Intent getInvitationInboxIntent(GoogleApiClient client)
    {
        return new Intent(ACTION_SHOW_INVITATIONS);
    }
}
