/*
 * Forwards analytics events and session start and stop to the Flurry SDK, which is initialised
 * once in the constructor with a key read from the activity's "FlurryAgent" metadata.
 */
package com.dorrovo.v3x.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;

import java.util.HashMap;
import java.util.Map;

public class FlurryImpl extends AnalyticsAPI {

	Context mContext;
	String getAppKey() {
		// mContext must be an AppActivity, or this cast throws ClassCastException during
		// construction.
		return ((AppActivity)mContext).getMetaString("FlurryAgent");
	}
	
    public FlurryImpl(Context inContext) {
    	mContext = inContext;
    	
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(mContext, getAppKey());
    } 
    
    /* (non-Javadoc)
     * @see com.dorrovo.v3x.AnalyticsAPI#LogEvent(java.lang.String, int)
     */
    @Override 
    public void LogEvent(String string, int nParams) { 
         // A non-zero count is sent as the single parameter "p" in decimal, so 3 becomes
         // {"p":"3"}; zero logs the event with no parameters.
         if (nParams != 0) { 
              Map<String, String> articleParams = new HashMap<String, String>(); 
              articleParams.put("p", ""+nParams); 
              FlurryAgent.logEvent(string, articleParams); 
         } else { 
              FlurryAgent.logEvent(string); 
         } 
    } 

	/* (non-Javadoc)
	 * @see com.dorrovo.v3x.AnalyticsAPI#onStart()
	 */
	@Override
	public void onStart() {
        FlurryAgent.onStartSession(mContext);		
	}

	/* (non-Javadoc)
	 * @see com.dorrovo.v3x.AnalyticsAPI#onStop()
	 */
	@Override
	public void onStop() {
		FlurryAgent.onEndSession(mContext);
	} 
}
