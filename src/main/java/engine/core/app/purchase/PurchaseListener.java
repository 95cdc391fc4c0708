package engine.core.app.purchase;

/**
 * Receives the answers of the billing queries.
 */
public interface PurchaseListener
{
    void onIabQueueCallback(int requestCode, int responseCode, String encodedJSON);
}
