package tv.zalvetra.console.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OUYA console services, which can't be had here. The signed-in gamer is the one
 * whoever runs the game names in the settings ouya.gamer.uuid and ouya.gamer.username (system
 * properties); with none, the gamer request fails. The store answers unpaid: no product is owned.
 */
public class OuyaFacade
{
    public static final int ERROR_NO_GAMER = 2001;

    private static final OuyaFacade INSTANCE = new OuyaFacade();

    public static OuyaFacade getInstance()
    {
        return INSTANCE;
    }

    public void requestGamerInfo(Context context, OuyaResponseListener<GamerInfo> listener)
    {
        String uuid = System.getProperty("ouya.gamer.uuid");
        String username = System.getProperty("ouya.gamer.username");
        if (uuid == null || username == null)
            listener.onFailure(ERROR_NO_GAMER, "No gamer is signed in", null);
        else
            listener.onSuccess(new GamerInfo(uuid, username));
    }

    /**
     * Answers which of the given products the gamer owns.
     */
    public void requestPurchases(Context context, List<String> productIds, OuyaResponseListener<List<String>> listener)
    {
        listener.onSuccess(new ArrayList<String>());
    }
}
