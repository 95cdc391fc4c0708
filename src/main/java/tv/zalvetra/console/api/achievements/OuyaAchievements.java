package tv.zalvetra.console.api.achievements;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.LinkedList;

import tv.zalvetra.console.api.accounts.OuyaProfile;
import tv.zalvetra.console.internal.AchievementCallback;
import tv.zalvetra.console.internal.AchievementSigner;
import tv.zalvetra.console.internal.AchievementUpdateCallback;
import tv.zalvetra.console.internal.UpdateDataCallback;
import tv.zalvetra.console.internal.AchievementsLoadCallback;
import tv.zalvetra.console.internal.IAchievementsService;
import tv.zalvetra.console.internal.AchievementsServiceStub;

/**
 * Process-wide client for the achievements service. It binds once and holds requests made before
 * the binder arrives.
 */
public class OuyaAchievements implements ServiceConnection {
	static final String TAG = OuyaAchievements.class.getSimpleName();

	public static interface GetAchievementListener {
		/**
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param achievement The achievement that was found
		 */
		public void onAchievementLoaded(OuyaProfile profile,
				OuyaAchievement achievement);

		/**
		 * Called if there was an error getting the achievement
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement being queried.
		 * @param errorCode The category of the error that occurred
		 * @param message A human-readable message describing the error. This
		 *					may be null.
		 */
		public void onAchievementLoadFailed(OuyaProfile profile, String uuid, int errorCode, String message);
	}

	public static interface UnlockAchievementListener {
		/**
		 * Called when an achievement failed to unlock
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement being queried.
		 * @param errorCode The category of the error that occurred
		 * @param message A human-readable message describing the error. This
		 *					may be null.
		 */
		public void onError(OuyaProfile profile, String uuid, int errorCode, String message);
		
		/**
		 * Called when an achievement was successfully unlocked
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement that was unlocked.
		 */
		public void onUnlocked(OuyaProfile profile, String uuid);
	}

	public static interface IncrementAchievementListener {
		/**
		 * Called when an achievement failed to update its value
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement being queried.
		 * @param errorCode The category of the error that occurred
		 * @param message A human-readable message describing the error. This
		 *					may be null.
		 */
		public void onError(OuyaProfile profile, String uuid, int errorCode, String message);
		
		/**
		 * Called when an achievement was successfully incremented
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement that was unlocked.
		 * @param progress The new progress of the achievement.
		 */
		public void onIncremented(OuyaProfile profile, String uuid, int progress);
		
		/**
		 * Called when an achievement was successfully unlocked by the increment
		 * @param profile the profile associated with this query, or null for
		 * 					the current user
		 * @param uuid The UUID of the achievement that was unlocked.
		 */
		public void onCompleted(OuyaProfile profile, String uuid);
	}

	private static final OuyaAchievements INSTANCE = new OuyaAchievements();

	private boolean binding;
	private Context context;
	
	/**
	 * A queue for actions pending the receipt of the achievements service
	 */
	LinkedList<Runnable> pendingActions;
	IAchievementsService service;
	/**
	 * True if the achievements service has initialized.
	 * The service itself sends a second message once it has finish loading
	 * the achievement data.
	 */
	boolean serviceReady;

	public static OuyaAchievements getInstance() {
		return INSTANCE;
	}

	/**
	 * Initializes the achievements system
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// Each init creates a new queue, so anything queued before a repeated init is dropped.
		pendingActions = new LinkedList<Runnable>();
		// init must run before any request, because runOrQueue uses pendingActions and bindService
		// uses context.
		bindService();
	}

	private OuyaAchievements() {}

	/**
	 * Checks the availability of the achievements system. The system
	 * may be used only if this returns true.
	 * @return True if the achievement system is available; false if it isn't.
	 */
	public boolean isAvailable() {
		// A non-null service means only that the binder is connected. serviceReady is set later,
		// when loadAchievements reports onLoaded.
		if(serviceReady && service != null) {
			try {
				return service.isAvailable();
			} catch (RemoteException e) {
				Log.e(TAG, "Unable to determine status of Achievement service", e);
			}
		}

		return false;
	}

	public void getAchievement(final OuyaProfile profile, final String achievementId, final GetAchievementListener listener) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				try {
					// A null profile sends a null internal id, which the listener docs describe as
					// the current user.
					service.getAchievement(profile != null ? profile.getInternalID() : null, null, achievementId, new AchievementCallback() {
						@Override
						public void onAchievementLoaded(OuyaProfile profile, OuyaAchievement achievement) {
							listener.onAchievementLoaded(profile, achievement);
						}

						@Override
						public void onFailure(OuyaProfile profile, int errorCode, String message) {
							listener.onAchievementLoadFailed(profile, achievementId, errorCode, message);
						}
					});
				} catch (RemoteException e) {
					// A failed remote call is only logged. The listener receives no callback in
					// that case.
					Log.e(TAG, "Unable to get achievement", e);
				}
			}
		});
	}

	public void unlockAchievement(final OuyaProfile profile, final String achievementId, final UnlockAchievementListener listener) {
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				try {
					// Captured once, so the nested callbacks keep using this binder even if
					// onServiceDisconnected clears the field meanwhile.
					final String internalId = profile != null ? profile.getInternalID() : null;
					final IAchievementsService service = OuyaAchievements.this.service;
					// Unlocking takes two round trips. First fetch the data to sign for an amount
					// of 1, then sign it locally and send the signed string with the unlock.
					service.requestUpdateData(internalId, achievementId, 1, new UpdateDataCallback() {
	
						@Override
						public void onDataReceived(byte[] data) throws RemoteException {
							try {
								String signedData = AchievementSigner.getInstance().sign(data);
								service.unlockAchievement(internalId, achievementId, signedData, new AchievementUpdateCallback() {
	
									@Override
									public void onCompleted(OuyaProfile profile) {
										listener.onUnlocked(profile, achievementId);
									}
	
									// Progress events are ignored for unlocks. Only completion or
									// failure reaches the listener.
									@Override
									public void onProgress(OuyaProfile profile, int errorCode) {
										
									}
	
									@Override
									public void onFailure(OuyaProfile profile, int errorCode, String message) {
										listener.onError(profile, achievementId, errorCode, message);
									}
									
								});
							} catch (GeneralSecurityException e) {
								Log.e(TAG, "Couldn't sign achievement update!", e);
								// Signing failures reach the listener as error code 100 with a
								// null message.
								listener.onError(profile, achievementId, 100, null);
							}
						}
	
						@Override
						public void onFailure(OuyaProfile profile, int errorCode, String message) {
							listener.onError(profile, achievementId, errorCode, message);
						}
	
					});
				} catch (RemoteException e) {
					Log.e(TAG, "Unable to unlock achievement", e);
				}
			}
		});
	}

	public void incrementAchievement(final OuyaProfile profile, final String achievementId, final int amount, final IncrementAchievementListener listener) {
		// Zero and negative amounts are rejected before any service call. The listener gets code
		// 4004 synchronously on the calling thread.
		if(amount <= 0) {
			listener.onError(profile, achievementId, 4004, "Must increment value by a positive number");
			return;
		}
		
		runOrQueue(new Runnable() {
			@Override
			public void run() {
				try {
					final String internalId = profile != null ? profile.getInternalID() : null;
					final IAchievementsService service = OuyaAchievements.this.service;
					service.requestUpdateData(internalId, achievementId, amount, new UpdateDataCallback() {
	
						@Override
						public void onDataReceived(byte[] data) throws RemoteException {
							try {
								String signedData = AchievementSigner.getInstance().sign(data);
								// The same amount goes out twice: in the data request and again
								// with the signed increment.
								service.incrementAchievement(internalId, achievementId, signedData, amount, new AchievementUpdateCallback() {
	
									@Override
									public void onCompleted(OuyaProfile profile) {
										listener.onCompleted(profile, achievementId);
									}
	
									@Override
									public void onProgress(OuyaProfile profile, int newValue) {
										// The service's progress value, the new total, is
										// forwarded as onIncremented.
										listener.onIncremented(profile, achievementId, newValue);
									}
	
									@Override
									public void onFailure(OuyaProfile profile, int errorCode, String message) {
										listener.onError(profile, achievementId, errorCode, message);
									}
									
								});
							} catch (GeneralSecurityException e) {
								Log.e(TAG, "Couldn't sign achievement update!", e);
								listener.onError(profile, achievementId, 100, null);
							}
						}
	
						@Override
						public void onFailure(OuyaProfile profile, int errorCode, String message) {
							listener.onError(profile, achievementId, errorCode, message);
						}
	
					});
				} catch (RemoteException e) {
					Log.e(TAG, "Unable to increment achievement value", e);
				}
			}
		});
	}


	/**
	 * Runs immediately once the binder is connected, even before onLoaded sets serviceReady. Until
	 * then requests wait in the queue.
	 */
	private void runOrQueue(Runnable r) {
		if(service != null) {
			r.run();
		} else {
			pendingActions.add(r);
		}
	}

	private void bindService() {
		// Prevents a second bindService call while one is pending. The flag is cleared on connect
		// or disconnect.
		if (!this.binding) {
			this.binding = true;
			Intent intent = new Intent();
			intent.setClassName("tv.zalvetra", "tv.zalvetra.console.api.achievements.AchievementsService");
			this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.service = AchievementsServiceStub.asInterface(service);
		this.binding = false;

		try {
			this.service.loadAchievements(null, new AchievementsLoadCallback() {
				@Override
				public void onLoaded(String intentName, String description) {
					OuyaAchievements.this.serviceReady = true;
					// pop takes from the head and add appends to the tail, so queued requests run
					// in the order they were made.
					while(OuyaAchievements.this.pendingActions.isEmpty() == false) {
						Runnable task = OuyaAchievements.this.pendingActions.pop();
						task.run();
					}
				}

				@Override
				public void onFailure(String intentName, String description, int errorCode, String message) {
					// On failure serviceReady stays false, and queued actions remain queued.
					Log.e(TAG, "There was an error loading achievements: (" + errorCode + ") " + message);
				}
			});
		} catch (RemoteException e) {
			Log.e(TAG, "Couldn't load achievements!", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After a disconnect, new requests queue again. This method only resets state and does not
		// rebind.
		this.service = null;
		this.binding = false;
		this.serviceReady = false;
	}

}
