package engine.core.app.billing;

import android.app.Activity;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

import engine.core.app.purchase.PurchaseListener;

import org.json.JSONArray;

/**
 * Asks Google Play billing for the products the player owns and hands the answer to the
 * activity's PurchaseListener.
 */
public class BillingHelper
{
    /**
     * Request code of the owned-products query.
     */
    public static final int REQUEST_QUERY_PURCHASES = 1;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * @param activity the game activity, a PurchaseListener
     * @param userId the player's id
     * @param publicKey the app's Google Play key
     */
    public void init(Activity activity, String userId, String publicKey)
    {
        Bundle owned = BillingService.getPurchases(activity, ITEM_TYPE_INAPP);
        JSONArray purchases = new JSONArray(owned.getStringArrayList(BillingService.INAPP_PURCHASE_DATA_LIST));
        ((PurchaseListener) activity).onIabQueueCallback(REQUEST_QUERY_PURCHASES,
            owned.getInt(BillingService.RESPONSE_CODE), purchases.toString());
    }
}
