/*
 * Wraps the Facebook SDK's active session and its dialogs behind the SocialAPI methods, and
 * reports results through integer status fields instead of return values. Sign-in, permission
 * requests and web dialogs are posted to the activity's UI thread and return at once. SDK
 * callbacks later set loginStatus or dialogStatus to 200 on success, 400 on failure or 500 on an
 * image or auth error, and the caller polls getSignInStatus, getDialogStatus and getDialogResult.
 * The lifecycle overrides forward to a UiLifecycleHelper that needs the constructor's context to
 * be an Activity.
 */
package com.dorrovo.v3x;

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

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl extends SocialAPI {

	public final String TAG = "FacebookAPI";

	private final String PUBLIC_PROFILE = "public_profile";
	private final String USER_FRIENDS = "user_friends";
	private final String EMAIL = "email";
	private final String PUBLISH_ACTIONS = "publish_actions";

	private Context mContext;

	/**
	 * Sign-in outcome: 0 while pending or after logout, 200 once opened, 400 on failure, 500 from
	 * handleAuthError.
	 */
	private int loginStatus;
	/**
	 * Outcome of the last dialog or share: reset to 0 when one starts, then set to 200, 400 or
	 * 500.
	 */
	private int dialogStatus;

	/**
	 * Written only by the requests dialog, as "request:<id>" or "error"; the other dialogs leave
	 * the previous value in place.
	 */
	private String dialogResult;

	public UiLifecycleHelper uiHelper;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * onCreate lets the helper restore session state from the saved Bundle.
	 */
	public FacebookImpl(Context inContext, Bundle savedInstanceState) {
		mContext = inContext;
		uiHelper = new UiLifecycleHelper((Activity) mContext, null);
		uiHelper.onCreate(savedInstanceState);
	}

	private void showToast(String message) {
		Toast.makeText(getAppActivity().getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	Activity getAppActivity() {
		return (Activity) mContext;
	}

	private Context getContext() {
		return mContext;
	}

	private Session getSession() {
		return Session.getActiveSession();
	}

	private void openSession(boolean showUI, String permissions) {
		Log.i(TAG, "openSession");

		Session session = Session.getActiveSession();

		// Reset first so a poller sees pending until the callback or the checks below settle the
		// outcome.
		loginStatus = 0;

		if ((session != null) && session.isOpened()) {

			loginStatus = 200;
			Log.i(TAG, "openSession: Session already opened");

		} else {

			Log.i(TAG, "Session.openActiveSession");
			// Splits on commas with any surrounding spaces, so "user_friends , public_profile"
			// gives two permission names.
			List<String> permissionsList = Arrays.asList(permissions
					.split("\\s*,\\s*"));

			session = Session.openActiveSession((Activity) getContext(),
					showUI, permissionsList, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception exception) {

							// manage error
							if (exception != null) {
								// Any exception counts as failure, but only cancellation and
								// authorization errors show a toast; logOut then closes the
								// session and clears its token.
								loginStatus = 400;

								if ((exception instanceof FacebookOperationCanceledException)
										|| (exception instanceof FacebookAuthorizationException)) {
									showToast(exception.getLocalizedMessage());
								}

								logOut();

								// manage states
							} else {

								// Other states, such as OPENING, leave loginStatus as it was, so
								// it stays 0 until a final state arrives.
								switch (state) {
								case OPENED:
									loginStatus = 200;
									Log.v(TAG, "openSession : SessionState.OPENED");

									break;
								case CLOSED_LOGIN_FAILED:
								case CLOSED:
									loginStatus = 400;
									Log.v(TAG, "openSession : SessionState.CLOSED");
									break;
								}
							}
						}
					});

			// With the login UI disabled, the SDK returns null when it has no cached token to
			// open, so the failure is reported here at once rather than through the callback.
			if (!showUI && (session == null)) {
				loginStatus = 400;
				Log.v(TAG,
						"openSession : cannot create a new session in noUiMode");

				if (Session.getActiveSession() != null)
					Session.getActiveSession().closeAndClearTokenInformation();
			}
		}
	}

	@Override
	public boolean signIn(final boolean showUI) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "openSession : " + USER_FRIENDS + "," + PUBLIC_PROFILE);
				openSession(showUI, USER_FRIENDS + "," + PUBLIC_PROFILE);
			}
		});
		return true;
	}

	@Override
	public String getAccessToken() {
		Session session = Session.getActiveSession();
		// With no active session the token is empty, as when no social API is enabled.
		return (session != null) ? session.getAccessToken() : "";
	}

	@Override
	public int getSignInStatus() {
		return loginStatus;
	}

	/**
	 * Does the same as logOut, but also resets loginStatus to 0.
	 */
	public void logout() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();

		Session.setActiveSession(null);
		loginStatus = 0;
	}

	@Override
	public boolean requestNewPublishPermissions(final String newPermissionAdded) {

		// Without an active session no request can start.
		if (Session.getActiveSession() == null)
			return false;
		getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						getAppActivity(), newPermissionAdded);

				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		});
		return true;
	}

	@Override
	public boolean requestNewReadPermissions(final String newPermissionAdded) {

		if (Session.getActiveSession() == null)
			return false;
		getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						getAppActivity(), newPermissionAdded);

				session.requestNewReadPermissions(newPermissionsRequest);
			}
		});
		return true;
	}

	@Override
	public boolean hasPermission(String value) {

		Session session = Session.getActiveSession();
		if (session == null)
			return false;

		if (session != null && session.getPermissions().contains(value)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int presentRequestsDialogModallyWithSession(final String inMessage, final String inTitle,
			String jsonParameters) {

		// Parsed before posting, so the runnable captures a finished Bundle in which every JSON
		// value is stored as a string.
		final Bundle params = FromJson(jsonParameters);

		// Set to 0 before the dialog is posted, so a poll right after this call sees pending until
		// the listener writes 200 or 400.
		dialogStatus = 0;
		getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(
						getAppActivity(), Session.getActiveSession(), params)
						.setMessage(inMessage)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
												   FacebookException error) {
								if (error != null) {
									// Error launching the dialog or sending the
									// request.
                                    showToast(error.getLocalizedMessage());
									dialogStatus = 400;
								} else {
									// A request id of "123" gives dialogResult "request:123"; a
									// completion that carries no id gives "error".
									String requestId = values
											.getString("request");
									if (requestId != null) {
										dialogResult = "request:" + requestId;
									} else {
										dialogResult = "error";
									}

									showToast(getAppActivity().getString(
                                            R.string.apprequest_sent));

									// Status is 200 whether or not an id came back; only
									// dialogResult tells these two cases apart.
									dialogStatus = 200;
								}
							}

						}).build();

				requestsDialog.show();
			}
		});

		// Returns 0 in every case, because the dialog has not been shown yet when this returns.
		return 0;
	}

	private Bundle FromJson(String jsonParameters) {
		final Bundle params = new Bundle();

		// Strings of three characters or fewer, such as "{}", skip parsing and give an empty
		// Bundle.
		if (jsonParameters.length() > 3) {
			try {
				JSONObject data = new JSONObject(jsonParameters);
				Iterator<?> i = data.keys();
				while (i.hasNext()) {
					String key = i.next().toString();
					params.putString(key, data.getString(key));
				}
			} catch (JSONException e) {
				// On a JSONException the stack trace is printed and whatever Bundle has been built
				// so far is returned.
				e.printStackTrace();
			}
		}
		return params;
	}

	@Override
	public int presentDialogModallyWithSession(final String inDialog,
			String jsonParameters) {

		final Bundle params = FromJson(jsonParameters);

		dialogStatus = 0;
		getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// inDialog names the dialog, such as "feed", and dialogResult is left unchanged by
				// this dialog.
				WebDialog requestsDialog = (new WebDialog.Builder(
						getAppActivity(), Session.getActiveSession(), inDialog, params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error != null) {

                                    showToast(error.getLocalizedMessage());
									dialogStatus = 400;
								} else {
									// On success this dialog shows the same toast string as the
									// requests dialog.
									showToast(getAppActivity().getString(
                                            R.string.apprequest_sent));

									dialogStatus = 200;
								}
							}

						}).build();
				
				requestsDialog.show();
			}
		});

		return 0;
	}

	protected void handleAuthError(FacebookRequestError error) {
		// Reports an auth error as 500, a code distinct from the 400 of a failed login.
		loginStatus = 500;
	}

	@Override
	public boolean logOut() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results so the helper can finish logins and match tracked share dialog
		// calls; only this callback changes dialogStatus for the native share dialog.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				dialogStatus = 200;
			}

			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				dialogStatus = 400;
			}
		});
	}

	@Override
	public void onPause() {
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		uiHelper.onDestroy();
	}

	private boolean hasPublishPermission() {
		return hasPermission(PUBLISH_ACTIONS);
	}

	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(
			Bitmap... photos) {
		return new FacebookDialog.PhotoShareDialogBuilder(getAppActivity())
				.addPhotos(Arrays.asList(photos));
	}

	private Bitmap loadImageFromLocalStore(String imageURI) {
		Bitmap bitmap = null;
		try {

			// The name is appended to the external storage path with no separator, so it must
			// start with "/": "/Pictures/a.png" becomes "<storage>/Pictures/a.png".
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
					.toString() + imageURI));

			InputStream inStream = getAppActivity()
					.getContentResolver().openInputStream(uri);
			// The method returns null when the file cannot be opened or its data does not decode
			// as an image.
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public int presentShareDialogWithPhotoParams(String inFilename) {
		// The return value is -1 only when the image fails to load; every other path returns 0 and
		// reports through dialogStatus.
		int ret = 0;

		dialogStatus = 0;

		Bitmap image = loadImageFromLocalStore(inFilename);
		if (image == null) {
			dialogStatus = 500;
			ret = -1;
		} else {

			// Tries the native share dialog first, then falls back to a direct upload if
			// publish_actions was granted, and otherwise reports failure.
			boolean canPresentShareDialogWithPhotos = FacebookDialog.canPresentShareDialog(
					getAppActivity(), FacebookDialog.ShareDialogFeature.PHOTOS);

			if (canPresentShareDialogWithPhotos) {

				FacebookDialog shareDialog = createShareDialogBuilderForPhoto(
						image).build();

				// Tracking the call lets uiHelper.onActivityResult match the share dialog's
				// result, which sets dialogStatus.
				uiHelper.trackPendingDialogCall(shareDialog.present());

			} else if (hasPublishPermission()) {

				Request request = Request.newUploadPhotoRequest(
						Session.getActiveSession(), image,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {

								dialogStatus = 200;

							}
						});
				request.executeAsync();

			} else {
				// Neither the dialog nor an upload can share, so the poller sees a failure.
				dialogStatus = 400;
			}
		}

		return ret;
	}

	@Override
	public int getDialogStatus() {
		return dialogStatus;
	}

	@Override
	public String getDialogResult() {
		return dialogResult;
	}

}
