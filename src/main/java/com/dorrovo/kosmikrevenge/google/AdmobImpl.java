/*
 * Shows Google Mobile Ads banner and interstitial ads over an Activity for the game's ads
 * interface. The banner lives in a RelativeLayout overlay added to the Activity content.
 * InitAdBanner creates it hidden, and showBannerAd toggles it on the main thread. The pause and
 * resume hooks tear the overlay down and rebuild it, so after a resume it stays hidden until
 * showBannerAd is called again. Interstitials reuse a single object that is loaded and shown on
 * the main thread, and both ad kinds build their requests from the location last passed to
 * setLocation.
 */
package com.dorrovo.kosmikrevenge.google;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorrovo.kosmikrevenge.R;
import com.dorrovo.v3x.AdsAPI;

public class AdmobImpl extends AdsAPI {
    private static final String LOG_TAG = "AdmobImpl";

    //////////////////////////////////////////////////////////////
    // GLOBAL DATAS
    //////////////////////////////////////////////////////////////
    private int mGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    /**
     * Must be an Activity, because InitAdBanner casts it to add the overlay and to build the
     * AdView.
     */
    private Context mContext;
    private AdView adView;

    /**
     * Last visibility asked for; InitAdBanner and DeInitAdBanner reset it to false to match a
     * hidden or removed container.
     */
    private Boolean adVisibility = true;

    /**
     * Null means no banner overlay is attached, and InitAdBanner uses this as its create-once
     * check.
     */
    private RelativeLayout adViewContainer = null;

    /**
     * Constructor
     *
     * @param inGravity     Disposition de la view
     * @param inContext     Pointeur sur l'activité
     */
    public AdmobImpl (Context inContext, int inGravity ) {
        mGravity = inGravity;
        mContext = inContext;
    }

    /**
     * Effectue la mettre en pause des pubs
     */
    @Override
    public void onPause() {
        // The ad is paused first and then destroyed together with its overlay, so nothing stays
        // attached while the Activity is paused.
        if (adView != null)
            adView.pause();

        if (isAdSupported()) {
            DeInitAdBanner();
        }
    }

    @Override
    public void onResume() {
        if (adView != null)
            adView.resume();

        // Rebuilds the overlay removed in onPause; it is created hidden, so a later showBannerAd
        // call decides whether it appears.
        if (isAdSupported()) {
            InitAdBanner();
        }
    }

    @Override
    public void showBannerAd(final Boolean in_Vis) {
        // Skips the post when a container exists and the visibility is unchanged. Example: after
        // onResume adVisibility is false, so showBannerAd(true) proceeds, while a repeated
        // showBannerAd(false) does nothing.
        if (isAdSupported() && (adVisibility != in_Vis || adViewContainer == null)) {
            adVisibility = in_Vis;
            // View changes must run on the main thread, so the work is posted to the main looper
            // instead of running on the caller's thread.
            Handler mHandler = new Handler(mContext.getMainLooper());

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Creates the overlay if it is missing; InitAdBanner resets adVisibility to
                    // false, so the requested value is stored again before it is applied.
                    InitAdBanner();
                    adVisibility = in_Vis;
                    adViewContainer.setVisibility(adVisibility ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    Boolean isAdSupported() {
        return true;
    }

    /**
     * Detaching and clearing the container makes the next InitAdBanner create and attach a new one.
     */
    void DeInitAdBanner() {
        if (adViewContainer != null) {
            adViewContainer.removeAllViews();
            ((ViewGroup) adViewContainer.getParent()).removeView(adViewContainer);
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adViewContainer = null;
        adVisibility = false;
    }

    /**
     * Request encapsulating target Info
     */
    Location mLocation = null;

    @Override
    public void setLocation(Location inLocation) {
        mLocation = inLocation;
    }

    /**
     * Every banner and interstitial request carries mLocation, which stays null until setLocation
     * is called.
     */
    AdRequest createRequest() {
        AdRequest request = new AdRequest.Builder()
            .setLocation(mLocation)
            .build();

        return request;
    }

    //////////////////////////////////////////////////////////////
    // INTERSTITIAL FULL SCREEN
    //////////////////////////////////////////////////////////////

    InterstitialAd interstitialAd;

    /**
     * The interstitial object is created once, and a new ad is requested unless one is loaded.
     */
    void InitInterstial() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(mContext);
            interstitialAd.setAdUnitId(mContext.getString(R.string.admob_interstitial_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = String.format("onAdFailedToLoad (%d)", errorCode);
                    Log.d(LOG_TAG, message);
                }
            });
        }
        if (!interstitialAd.isLoaded())
            interstitialAd.loadAd(createRequest());
    }

    @Override
    public void showInterstitialAd() {
        Handler mHandler = new Handler(mContext.getMainLooper());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InitInterstial();
                // loadAd completes asynchronously, so an ad requested by InitInterstial in this
                // same run is usually not ready yet and appears on a later call once loaded.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        });
    }

    //////////////////////////////////////////////////////////////
    // AUTO ADJUST
    //////////////////////////////////////////////////////////////

    void InitAdBanner() {
        if (adViewContainer == null && isAdSupported()) {
            adViewContainer = new RelativeLayout(mContext);
            // The overlay fills the whole content area on top of the existing layout, and the
            // gravity set below places the banner inside it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );
            ((Activity)mContext).addContentView( adViewContainer, params );

            AdRequest request = createRequest();
            adView = new AdView((Activity)mContext);
            adView.setAdUnitId(mContext.getString(R.string.admob_banner_id));
            adView.setAdSize(AdSize.SMART_BANNER);

            // Starts hidden, so the banner appears only after showBannerAd(true).
            adViewContainer.setVisibility(View.GONE);
            adViewContainer.addView(adView);
            adViewContainer.setGravity(mGravity);
            adViewContainer.bringToFront();
            adViewContainer.setFocusable(false);
            adViewContainer.setFocusableInTouchMode(true);

            adView.loadAd(request);
            adVisibility = false;
        }
    }

}
