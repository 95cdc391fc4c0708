/*
 * Bridges the engine's purchase interface to the Amazon in-app purchasing SDK. onCreate stores the
 * context and listener, registers a BillingObserver through onStart, and asks for item data, whose
 * prices come back through onReceivedPrice. Purchase and restore requests are posted to the main
 * looper only after the observer has seen onSdkAvailable. Their results arrive later in observer
 * callbacks and reach the listener as onPurchaseResult(sku, code), with 0 for success and negative
 * codes otherwise. The SKU of a pending purchase is shared through mCurrentSku and the observer's
 * request-id map.
 */
package com.dorrovo.v3x.iab.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.dorrovo.v3x.iab.IabListener;
import com.dorrovo.v3x.iab.PurchaseAPI;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AmazonIabImpl extends PurchaseAPI {
	
	static final String TAG = "AmazonIab";
	Context mContext;
	/**
	 * SKU of the latest Purchase call, read by the posted runnable and by onPurchaseResponse when
	 * a request id is not in the map.
	 */
	int mCurrentSku;	
	/**
	 * Count of entitled receipts in one restore; it is reset when a restore starts and shown once
	 * the last page arrives.
	 */
	int mNumSkuRestored;
	IabListener mListener;
	BillingObserver mObserver;
	
	
	@Override
	public Boolean IsSupported()
	{
		return true;
	}
	
	/**
	 * Returns false on both paths, so completion is signalled only through the listener: one
	 * onPurchaseResult per entitled receipt, or a single (0, 0) when none were found.
	 */
	@Override
	public Boolean RestoreTransactions()
	{
		boolean RetVal = false;
		
		// mAvailable turns true only in onSdkAvailable, so calls made before the SDK answers fail
		// at once with -1004.
		if ((mObserver == null) || (!mObserver.mAvailable)) {
			Log.v(TAG, "No observer, or not available");
			mListener.onPurchaseResult(mCurrentSku, -1004);
			return RetVal;
		}
        Handler mHandler = new Handler(mContext.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() 
			{
				try {
					Log.v(TAG, "RestoreTransactions");
		            mNumSkuRestored = 0;
		            // Offset.BEGINNING asks for the whole receipt history, and
		            // onPurchaseUpdatesResponse requests any further pages.
		            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
				}
				catch (Throwable e){
					Log.v(TAG, "Restore failed");
					mListener.onPurchaseResult(mCurrentSku, -1005);
				} 
			}});

		return RetVal;
	}
	
	@Override
	public Boolean Consume(int in_Sku)
	{
		return false;
	}

	/**
	 * Returns true once the request has been posted, not when the purchase succeeds.
	 */
	@Override
	public Boolean Purchase(int in_Sku)
	{
		boolean RetVal = true;

		if ((mObserver == null) || (!mObserver.mAvailable)) {
			Log.v(TAG, "No observer, or not available");
			RetVal = false;
			mListener.onPurchaseResult(mCurrentSku, -1004);
			return RetVal;
		}

        // Set before posting so that the runnable, and any response without a mapped request id,
        // see this SKU.
        mCurrentSku = in_Sku;
        Handler mHandler = new Handler(mContext.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() 
			{
				try {
	                // SKUs are sent as decimal strings, so SKU 12 becomes "12", and responses
	                // parse them back with Integer.parseInt.
	                String requestId = PurchasingManager.initiatePurchaseRequest("" + mCurrentSku);
	                // Maps the SDK request id to the SKU, so onPurchaseResponse reports the right
	                // item even if mCurrentSku has changed since; entries are never removed.
	                mObserver.PurchaseIdToSku.put(requestId, mCurrentSku);
				}
				catch (Throwable e){
					Log.v(TAG, "Purchase failed");
					mListener.onPurchaseResult(mCurrentSku, -1005);
				} 
			}});

		return RetVal;
	}
	
	/**
	 * Receives the SDK callbacks and turns them into listener calls. It holds the availability
	 * flag and the request-id map.
	 */
	private class BillingObserver extends BasePurchasingObserver {
		
		final String TAG = "AmazonIab";
		Hashtable<String, Integer> PurchaseIdToSku;
		Boolean mAvailable = false;
		
	    public BillingObserver(final Context inContext) {
	        super(inContext);
	        mNumSkuRestored = 0;
			PurchaseIdToSku = new Hashtable<String, Integer>();
	    }
	    
	    @Override
	    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
	        Log.v(TAG, "onPurchaseUpdatesResponse received: Response -" + purchaseUpdatesResponse);
	        if (purchaseUpdatesResponse.getReceipts() != null) {
		        for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
		            switch (receipt.getItemType()) {
		                case ENTITLED:
		                	// Only ENTITLED receipts are counted and reported; other item types
		                	// are skipped. Each receipt SKU must parse as an int.
		                	mNumSkuRestored += 1;
		            		mListener.onPurchaseResult(Integer.parseInt(receipt.getSku()), 0);
		                default:
		                    break;
		            }
		        }
	        }
	        // Pages continue from the returned offset until isMore is false, so the toast and the
	        // count check come only after the final page.
	        if (purchaseUpdatesResponse.isMore()) {
	            PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
	        } else {
	            Toast.makeText(mContext, mNumSkuRestored + " purchase(s) restored",  Toast.LENGTH_SHORT).show();
	            if (mNumSkuRestored == 0) {
	            	// With nothing restored, a single result for SKU 0 with code 0 still tells the
	            	// listener that the restore has finished.
	            	mListener.onPurchaseResult(0, 0);
	            }
	        }
	    }
	    
	    @Override
	    public void onItemDataResponse(final ItemDataResponse response) {
	        switch (response.getItemDataRequestStatus()) {
	            // Falls through into SUCCESSFUL after logging, so prices of the SKUs that were
	            // found are still reported.
	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	                for (final String s : response.getUnavailableSkus()) {
	                    Log.v(TAG, "Unavailable SKU:" + s);
	                }
	            case SUCCESSFUL:
	                Map<String, Item> items = response.getItemData();
	                for (final String key : items.keySet()) {
	                    Item i = items.get(key);
	                    mListener.onReceivedPrice(Integer.parseInt(i.getSku()), i.getPrice());
	                }
	                break;
	            case FAILED:
	                Log.v(TAG, "ItemDataRequestStatus: FAILED");
	                break;
	            default:
	                break;
	        }
	    }
	    
	    @Override
	    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	        Log.v(TAG, "onGetUserIdResponse received: Response -" + getUserIdResponse);
	        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
	        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

	        // The user id check runs in a background AsyncTask, and its result is not passed on.
	        final GetUserIdAsyncTask getIdTask = new GetUserIdAsyncTask();
	        getIdTask.execute(getUserIdResponse);
	    }
	    
	    @Override
	    public void onSdkAvailable(boolean isSandboxMode) {
	        Log.v(TAG, "onSdkAvailable received: Response -" + isSandboxMode);
	        // Asks for the user id, then marks the observer ready for Purchase and
	        // RestoreTransactions.
	        PurchasingManager.initiateGetUserIdRequest();
	        mAvailable = true;
	    }
	    
	    @Override
	    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
	    	int sku = mCurrentSku;
	    	String r = purchaseResponse.getRequestId();
	    	// Falls back to mCurrentSku when the request id was not recorded.
	    	if (PurchaseIdToSku.containsKey(r)) {
	    		sku = PurchaseIdToSku.get(r);
	    	}
	        final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();
	        Log.v(TAG, "onPurchaseResponse: " + status);
	        switch (status) {
	        // ALREADY_ENTITLED is reported as code 0 like SUCCESSFUL. FAILED and any unlisted
	        // status give -1003, and INVALID_SKU gives -1005.
	        case ALREADY_ENTITLED:
	        case SUCCESSFUL:
	        	mListener.onPurchaseResult(sku, 0);
	          break;
	        case FAILED:
	          mListener.onPurchaseResult(sku, -1003);
	          break;
	        case INVALID_SKU:
	            mListener.onPurchaseResult(sku, -1005);
	            break;
	        default:
	        	mListener.onPurchaseResult(sku, -1003);
	          break;
	        }
	    }
	}
	
	/**
	 * Creates and registers a new observer on each call; requests are refused until that
	 * observer's onSdkAvailable fires.
	 */
	@Override
	public void onStart()
	{
		mObserver = new BillingObserver(mContext);
		PurchasingManager.registerObserver(mObserver);
	}
	
	@Override
	public void onStop()
	{
		
	}
	
	@Override
	public void onResume()
	{
		
	}
	
	/**
	 * Context and listener must be set before onStart, since the observer and later callbacks use
	 * them. The SKU list is copied into a set for the item data request.
	 */
	@Override
	public void onCreate(Context in_Context, IabListener in_Listener, List<String> in_skus, String in_SecretKey)
	{
		mContext = in_Context;
		mListener = in_Listener;
		onStart();
        PurchasingManager.initiateItemDataRequest(new HashSet<String>(in_skus));
	}

	// Called to retrieve per-instance state from an activity before being killed so that the state can be restored in onCreate(Bundle) or onRestoreInstanceState(Bundle) 
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}

	// Called when the activity is destroyed
	@Override
	public void onDestroy()
	{
	}
	
	@Override
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return null;
	}

	/**
	 * Checks the user id response off the main thread and returns whether its status is
	 * SUCCESSFUL; the id itself is read and dropped.
	 */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

   	 	@Override
        protected Boolean doInBackground(final GetUserIdResponse... params) {
            boolean success = false;
            final GetUserIdResponse getUserIdResponse = params[0];
            if (getUserIdResponse.getUserIdRequestStatus()
                    == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            	getUserIdResponse.getUserId();
                success = true;
            } else {
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
            }
            return success;
        }
   	}
}
