/*
 * Sends game analytics events to Flurry and opens and closes a Flurry session on the activity's
 * start and stop, using the API key read through AppActivity.getMetaString("FlurryAgent").
 */
package com.dorrovo.kosmikrevenge;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;

import java.util.HashMap;
import java.util.Map;

public class FlurryImpl extends AnalyticsAPI 
{
	Context mContext;
	
	String getAppKey() 
	{ 
  		return ((AppActivity)mContext).getMetaString("FlurryAgent"); 
  	} 
	
	public FlurryImpl(Context inContext)
	{
		// mContext must be set before init, because getAppKey reads it; the cast there requires
		// the context to be an AppActivity.
		mContext = inContext;
		
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(mContext, getAppKey() );
	}
	
	@Override
	public void LogEvent(String eventId, int fireOrder) 
	{
		// A non-zero fireOrder is attached as parameter "p" in decimal, so 3 sends {"p":"3"}; zero
		// logs the bare event.
		if ( fireOrder != 0 )
		{
			Map<String,String> articleParams = new HashMap<String, String>();
			
			articleParams.put("p", ""+fireOrder);
			
			FlurryAgent.logEvent( eventId, articleParams);
		}
		else 
		{
			FlurryAgent.logEvent( eventId );
		}
	}

	@Override
	public void onStart() 
	{
		FlurryAgent.onStartSession(mContext);
	}

	@Override
	public void onStop() 
	{
		FlurryAgent.onEndSession(mContext);
	}
}
