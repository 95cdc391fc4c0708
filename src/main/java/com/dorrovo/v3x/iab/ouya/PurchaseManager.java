package com.dorrovo.v3x.iab.ouya;

import android.app.Activity;
import android.os.Bundle;

import com.dorrovo.v3x.iab.IabCallback;

import org.json.JSONArray;

import java.util.List;

import tv.zalvetra.console.api.CancelIgnoringOuyaResponseListener;
import tv.zalvetra.console.api.OuyaFacade;

/**
 * Asks the OUYA store which of the game's products the gamer owns, and hands the answer to the
 * IabCallback: the owned product ids as a JSON array, or the store's error.
 */
public class PurchaseManager
{
    /**
     * Request code of the owned-products query.
     */
    public static final int REQUEST_PURCHASES = 1;

    public static final int RESULT_OK = 0;

    /**
     * @param activity the OUYA screen
     * @param callback receives the answer
     * @param productIds the game's products
     * @param applicationKey the app's store key
     */
    public void init(Activity activity, final IabCallback callback, List<String> productIds, String applicationKey)
    {
        OuyaFacade.getInstance().requestPurchases(activity, productIds, new CancelIgnoringOuyaResponseListener<List<String>>()
        {
            @Override
            public void onSuccess(List<String> owned)
            {
                callback.onIabQueueCallback(REQUEST_PURCHASES, RESULT_OK, new JSONArray(owned).toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Bundle optionalData)
            {
                callback.onIabQueueCallback(REQUEST_PURCHASES, errorCode, errorMessage);
            }
        });
    }
}
