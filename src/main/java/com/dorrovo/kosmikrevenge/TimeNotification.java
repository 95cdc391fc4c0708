/*
 * Turns a broadcast, or a direct call, into a status-bar notification that opens
 * KosmikRevengeActivity when tapped. onReceive unpacks the broadcast's extras and calls
 * ScheduleNotification, which builds the notification for the running API level and posts it at
 * once under the given ID.
 */
package com.dorrovo.kosmikrevenge;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TimeNotification extends BroadcastReceiver {

	
	public static void ScheduleNotification(Context context, int ID, long when, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText, String userInfo ){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification; 

        int icon = R.drawable.icon;

        Intent notificationIntent = new Intent(context, KosmikRevengeActivity.class);
		if (userInfo != null){
			notificationIntent.putExtra("userInfo", userInfo);
		}
		// Request code 0 and the same target activity give every call the same PendingIntent, and
		// FLAG_UPDATE_CURRENT overwrites its extras, so a tap on any of these notifications
		// delivers the latest userInfo.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Notification.Builder builder = new Notification.Builder(context);
			
			// when arrives in seconds but setWhen takes milliseconds, so 3600 becomes 3,600,000;
			// it only sets the time shown, not when the notification appears.
			builder.setContentIntent(contentIntent)
            .setSmallIcon(icon)
            .setTicker(tickerText)
            .setWhen(when*1000)
            .setAutoCancel(true)
            .setContentTitle(contentTitle)
            .setContentText(contentText);
			
			mNotification = builder.getNotification();
		} else {
	        mNotification = new Notification(icon, tickerText, when*1000);
	        mNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		}
		
        // Posting with an ID that is already shown replaces that notification instead of adding
        // another.
        mNotificationManager.notify(ID, mNotification);

	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 Bundle bundle = intent.getExtras();
		 String notificationInfo = bundle.getString("notification");
		 int notificationID = bundle.getInt("id");
		 
		 // Format: "<time in seconds>|<title>|<text>"
		 String[] tokens = notificationInfo.split("\\|");

		 // Fewer than three fields or a non-numeric first field throws; for "3600|Ready|Fuel full"
		 // the ticker and title are both "Ready" and the text is "Fuel full".
		 ScheduleNotification(context,notificationID, Long.parseLong(tokens[0]), tokens[1], tokens[1], tokens[2], null);
		 
	}
	
	

}
