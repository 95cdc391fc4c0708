package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Google Play billing service, which can't be had here. The store answers
 * every query, and the player owns nothing: the game stays unpaid.
 */
public class BillingService
{
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * The products of the given type that the player owns.
     */
    public static Bundle getPurchases(Context context, String itemType)
    {
        Bundle result = new Bundle();
        result.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        return result;
    }
}
