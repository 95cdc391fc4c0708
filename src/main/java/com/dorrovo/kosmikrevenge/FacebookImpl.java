/*
 * Connects the game's social calls to the Facebook SDK session and its dialogs. Sign-in,
 * permission requests, dialogs and photo shares are posted to the UI thread and return at once.
 * Their outcomes land later in loginStatus, dialogStatus and dialogResult, which the caller polls
 * through getSignInStatus, getDialogStatus and getDialogResult, where 200 means success and 400 or
 * 500 mean failure. The context given to the constructor is cast to Activity. The host must
 * forward onActivityResult, onSaveInstanceState, onPause and onDestroy so that uiHelper can finish
 * login and native share dialogs.
 */
package com.dorrovo.kosmikrevenge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dorrovo.v3x.SocialAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl extends SocialAPI
{
	/**
	 * Sign-in outcome: 0 at start and after logout, 200 when the session is open, 400 on an
	 * exception or a closed or failed login, 500 from handleAuthError.
	 */
	private int				loginStatus;
	/**
	 * Dialog outcome: reset to 0 when a dialog or share starts, then 200 on completion, 400 on
	 * error, 500 when the photo could not be loaded.
	 */
	private int				dialogStatus;
	/**
	 * Set only by the requests dialog, to "request:" plus the request id or to "error"; null until
	 * that dialog first completes.
	 */
	private String			dialogResult;

	public	final String	TAG = "FacebookAPI";
	public	UiLifecycleHelper uiHelper;
	private	Context			mContext;
	/**
	 * Passed to uiHelper. It only logs state changes; loginStatus is driven by the callback in
	 * openSession instead.
	 */
	private	Session.StatusCallback	callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session inSession, SessionState inState, Exception inException)
		{
			onSessionStateChange(inSession, inState, inException);
		}
	};
	
	public FacebookImpl(Context inContext, Bundle inBundle)
	{
		mContext = inContext;
		// The cast fails unless the context is an Activity, and uiHelper.onCreate restores any
		// session state saved by onSaveInstanceState.
		uiHelper = new UiLifecycleHelper((Activity)mContext, callback);
		uiHelper.onCreate(inBundle);
	}
	private void showToast(String inMessage)
	{
		Toast.makeText(getAppActivity().getApplicationContext(), inMessage, Toast.LENGTH_SHORT).show();
	}
	Activity getAppActivity()
	{
		return (Activity)mContext;
	}
	private Context getContext()
	{
		return mContext;
	}
	Session getSession()
	{
		return Session.getActiveSession();
	}
	void openSession(boolean allowLoginUI)
	{
		Log.v(TAG, "openSession");
		// An already open session sets 200 directly without showing login UI again.
		Session session = Session.getActiveSession();
		if ((session != null) && session.isOpened())
		{
			Log.v(TAG, "openSession: Already opened");
			loginStatus = 200;
		}
		else
		{
			if (Session.openActiveSession((Activity)getContext(), allowLoginUI, new Session.StatusCallback()
					{
						// callback when session changes state
						@Override
						public void call(Session session, SessionState state, Exception exception)
						{
							Log.v(TAG, "openActiveSession: Returned");
							// On an exception, logOut clears the token and the active session so
							// the next sign-in starts over.
							if (exception != null)
							{
								Log.v(TAG, "exception!");
								loginStatus = 400;
								showToast(exception.getLocalizedMessage());
								logOut();
							}
							else
							{
								// Intermediate states such as OPENING fall through and leave
								// loginStatus unchanged until a final state arrives.
								if (state == SessionState.OPENED)
								{
									Log.v(TAG, "OPENED");
									loginStatus = 200;
								}
								else if (state == SessionState.OPENED_TOKEN_UPDATED)
								{
									Log.v(TAG, "OPENED_TOKEN_UPDATED");
									loginStatus = 200;
								}
								else if ((state == SessionState.CLOSED) || (state == SessionState.CLOSED_LOGIN_FAILED))
								{
									Log.v(TAG, "CLOSED");
									loginStatus = 400;
								}
							}
						}
					}) == null)
			{
			}
		}
	}

	/*---------------------------------------------------------------------------------*/
	// Override methods from SocialAPI
	@Override
	public boolean signIn(final boolean allowLoginUI)
	{
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				openSession(allowLoginUI);
			}
		});
		// true only means the attempt was posted; poll getSignInStatus for the result.
		return true;
	}
	@Override
	public String getAccessToken()
	{
		Session session = Session.getActiveSession();
		// With no active session the token is empty, as when no social API is enabled.
		return (session != null) ? session.getAccessToken() : "";
	}
	@Override
	public int getSignInStatus()
	{
		return loginStatus;
	}
	/**
	 * Same clearing as logOut, but also resets loginStatus to 0 so a poller sees no sign-in.
	 */
	public void logout()
	{
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		loginStatus = 0;
	}
	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		if (state.isOpened())
		{
			Log.d(TAG, "Logged in...");
		}
		else if (state.isClosed())
		{
			Log.d(TAG, "Logged out...");
		}
		else
		{
			Log.d(TAG, "Unknown state: " + state);
		}
	}
	@Override
	public boolean requestNewPublishPermissions(final String newPermissionAdded)
	{
		// Without an active session no request can start.
		if (Session.getActiveSession() == null)
			return false;
		// true means the request was started on the UI thread; whether the permission was granted
		// is not reported here but shows later in hasPermission.
		getAppActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Session session = Session.getActiveSession();
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getAppActivity(), newPermissionAdded);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		});
		return true;
	}
	@Override
	public boolean requestNewReadPermissions(final String newPermissionAdded)
	{
		// Same flow as requestNewPublishPermissions, for read permissions.
		if (Session.getActiveSession() == null)
			return false;
		getAppActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Session session = Session.getActiveSession();
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(getAppActivity(), newPermissionAdded);
				session.requestNewReadPermissions(newPermissionsRequest);
			}
		});
		return true;
	}
	@Override
	public boolean hasPermission(String inPermission)
	{
		Session session = Session.getActiveSession();
		// false when there is no active session.
		return (session != null) && session.getPermissions().contains(inPermission);
	}
	@Override
	public int presentRequestsDialogModallyWithSession(final String inMessage, final String inTitle, String inData)
	{
		// inData is a JSON object whose keys become dialog parameters.
		final Bundle params = FromJson(inData);

		// Reset before posting so that a poller sees 0 until the listener runs.
		dialogStatus = 0;
		getAppActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
									getAppActivity(),
									Session.getActiveSession(),
									params))
									.setMessage(inMessage)
									.setOnCompleteListener(new WebDialog.OnCompleteListener()
									{
										@Override
										public void onComplete(Bundle values, FacebookException error)
										{
											if (error != null)
											{
												showToast(error.getLocalizedMessage());
												dialogStatus = 400;
											}
											else
											{
												// A sent request carries its id under "request"; an
												// id of 123 gives "request:123".
												final String requestId = values.getString("request");
												if (requestId != null)
												{
													dialogResult = "request:" + requestId;
												}
												else
												{
													dialogResult = "error";
												}
												showToast(getAppActivity().getString(R.string.apprequest_sent));
												dialogStatus = 200;
											}
										}
									})
									.build();
				requestsDialog.show();
			}
		});

		// Always returns 0; progress is read from getDialogStatus and getDialogResult.
		return 0;
	}
	/**
	 * Copies a flat JSON object into a Bundle, one string entry per key, so {"to":"42"} gives key
	 * "to" with "42". Input of three characters or fewer, such as "{}", gives an empty bundle. A
	 * parse error prints the trace and returns the keys copied before it.
	 */
	Bundle FromJson(String inData)
	{
		final Bundle params = new Bundle();
		
		if (inData.length() > 3)
		{
			try
			{
				final JSONObject data = new JSONObject(inData);
				final Iterator<?> i = data.keys();
				while (i.hasNext())
				{
					final String key = i.next().toString();
					params.putString(key, data.getString(key));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return params;
	}
	@Override
	public int presentDialogModallyWithSession(final String inDialog, String inData)
	{
		// Same parameter handling as presentRequestsDialogModallyWithSession, but the dialog is
		// named by inDialog.
		final Bundle params = FromJson(inData);

		dialogStatus = 0;
		getAppActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The dialog named by inDialog, such as "feed". dialogResult is not updated here.
				WebDialog requestsDialog = (new WebDialog.Builder(
									getAppActivity(),
									Session.getActiveSession(),
									inDialog,
									params))
									.setOnCompleteListener(new WebDialog.OnCompleteListener()
									{
										@Override
										public void onComplete(Bundle values, FacebookException error)
										{
											if (error != null)
											{
												showToast(error.getLocalizedMessage());
												dialogStatus = 400;
											}
											else
											{
												showToast(getAppActivity().getString(R.string.apprequest_sent));
												dialogStatus = 200;
											}
										}
									})
									.build();
				requestsDialog.show();
			}
		});

		return 0;
	}
	protected void handleAuthError(FacebookRequestError error)
	{
		// Sets loginStatus to 500, which callers of getSignInStatus see as an auth failure.
		loginStatus = 500;
	}
	@Override
	public boolean logOut()
	{
		// Closes and clears the token and drops the active session, leaving loginStatus as it was;
		// it returns false in every case.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		return false;
	}
	// access to UI Lifecycle methods
	@Override
	protected void onSaveInstanceState(Bundle inBundle)
	{
		// Saves session state so that the constructor's uiHelper.onCreate can restore it.
		uiHelper.onSaveInstanceState(inBundle);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Login and share dialogs return through the activity result, so this forwarding must
        // stay.
        // The share dialog's outcome sets dialogStatus for the poller.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
        {
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
            {
                dialogStatus = 200;
            }
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
            {
                dialogStatus = 400;
            }
        });
    }
    @Override
	public void onPause()
    {
        // Forwarded so that uiHelper tracks the activity lifecycle.
        uiHelper.onPause();
    }
    @Override
	public void onDestroy()
    {
        uiHelper.onDestroy();
    }
	/*---------------------------------------------------------------------------------*/
	@Override
	public int getDialogStatus()
	{
		return dialogStatus;
	}
	@Override
	public String getDialogResult()
	{
		return dialogResult;
	}

	/**
	 * Always reports true without checking the session, so the upload branch runs whenever the
	 * native share dialog cannot be shown.
	 */
	private boolean hasPublishPermission()
	{
		return true;
	}
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(Bitmap... photos)
	{
		// Builds a native share dialog that carries the given bitmaps.
		return new FacebookDialog.PhotoShareDialogBuilder(getAppActivity())
				.addPhotos(Arrays.asList(photos));
	}
	private Bitmap loadImageFromLocalStore(String inFilename)
	{
	    // Construct a URI that points to the file.
 		Bitmap bitmap = null;
 		try
		{
			// inFilename is appended to the external storage path as given, so it needs a leading
			// separator; "/shot.png" reads shot.png in that directory.
			String path = Environment.getExternalStorageDirectory().toString() + inFilename;
 			Uri uri = Uri.fromFile(new File(path));
			InputStream inStream = getAppActivity().getContentResolver().openInputStream(uri);
			// decodeStream yields null for data it cannot decode, and a file that fails to open is
			// caught below; both cases return null.
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
		}
 		catch (IOException e)
		{
			e.printStackTrace();
		}
	    return bitmap;
	}
	@Override
	public int presentShareDialogWithPhotoParams(final String inFilename)
	{
		dialogStatus = 0;
		
		// The bitmap is loaded before the share so that a missing file can fail at once with
		// status 500.
		final Bitmap image = loadImageFromLocalStore(inFilename);
		if (image == null)
		{
			dialogStatus = 500;
			return -1;
		}
		else
		{
			// The native Facebook share dialog is used when it supports photos; otherwise the
			// photo is uploaded through a Graph request.
			boolean canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(getAppActivity(), FacebookDialog.ShareDialogFeature.PHOTOS);
			if (canPresentShareDialogWithPhotos)
			{
				final FacebookDialog shareDialog = createShareDialogBuilderForPhoto(image)
						.build();
				// Tracking the call lets uiHelper.onActivityResult deliver the share result, which
				// sets dialogStatus.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
			else if (hasPublishPermission())
			{
				final Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback()
						{
							@Override
							public void onCompleted(Response response)
							{
								// Sets 200 when the upload request completes.
								dialogStatus = 200;
							}
						});
				request.executeAsync();
			}
		}		
		// 0 means the share or upload was started; -1 is returned only when the image failed to
		// load.
		return 0;
	}
}
