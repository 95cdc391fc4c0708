/*
 * Connector used for the SAMSUNG type, built on the com.samsung.bluetoothle profile classes.
 * connect first builds an LeProfile, which registers one LeService for a fixed UUID, and makes
 * sure that construction happens on a thread with a Looper. It then registers a receiver for bond,
 * ACL and three package-defined actions. If the device is bonded it connects at once, if not it
 * starts bonding, and either way it waits up to 10 seconds for state to become CONNECTED. Unlike
 * MotorolaIcsGattConnector and MotorolaRazrGattConnector, bonding is not a precondition, and
 * disconnecting also removes the bond.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.bluetoothle.BluetoothLEClientProfile;
import com.samsung.bluetoothle.BluetoothLEClientService;
import com.ixrilia.a.AppHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Samsung GATT Connector.
 */
class SamsungGattConnector extends Connector {
	/** Logging TAG. */
	private static String logTag = SamsungGattConnector.class.getSimpleName();
	/** Controller address. */
	private String address;
	/** BluetoothConnection name. */
	private String name;
	
	/** Bluetooth device. */
	private BluetoothDevice device;
	/** Connection listener. */
	private ConnectionListener listener;
	/** Connection state. */
	private State state;
	/** LE Device profile */
	private LeProfile profile;

	/** Broadcast receiver */
	private BroadcastReceiver receiver;

	/** Receiver ID of new device connected */
	private static final String ACTION_CONNECTED = "com.ixrilia.zc.SamsungGattConnector.action.connected";
	/** Receiver ID of new device disconnected */
	private static final String ACTION_DISCONNECTED = "com.ixrilia.zc.SamsungGattConnector.action.disconnected";
	/** Receiver ID of new device char refresh */
	private static final String ACTION_CHAR_REFRESH = "com.ixrilia.zc.SamsungGattConnector.action.charrefresh";

	/**
	 * CONNECTING and CONNECTED both count as connected in isConnected, which decides whether
	 * disconnect does anything.
	 */
	enum State {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING;
    }

	/**
	 * Made by LowEnergyConnectorFactory for a device that is not connected yet.
	 */
	SamsungGattConnector(BluetoothDevice device, String url, String name) {
		this.device = device;
		this.address = device.getAddress();
		this.name = name;
		this.state = State.DISCONNECTED;
	}
	
	@Override
	public String getName() {
		
		return name;
	}

	@Override
	public String getAddress() {
		
		return address;
	}

	@Override
	public void connect() throws IOException {
		// The only precondition is state DISCONNECTED; the device's bond state is handled further
		// below rather than rejected here.
		if (state != State.DISCONNECTED) {
            throw new IOException("Already connected.");
        }

        Application application = AppHelper.getApplication();
        if (application == null) {
            application = ServiceLocator.getInstance().getApplication();
        }

        // If the calling thread has no Looper, LeProfile is built on the main thread through a
        // Handler while this thread polls for completion. Otherwise it is built directly on the
        // calling thread.
        if (Looper.myLooper() == null) {

           Looper mainLooper = Looper.getMainLooper();
           Handler handler = new Handler(mainLooper);

           // volatile makes the main thread's write of ready visible to the polling thread without
           // locking.
           class Flag {
                public volatile boolean ready;
           }

           final Flag flag = new Flag();
           final Application app = application;
           
           handler.post(new Runnable() {
               @Override
               public void run() {
                   profile = new LeProfile(app);
                   flag.ready = true;
               }
           });

           try {
               // 1000 polls of 10 ms each bound the wait at roughly 10 seconds. If ready is still
               // false, an unchecked RuntimeException escapes before any receiver has been
               // registered.
               int timeout = 100 * 10; // 1 sec
               while (!flag.ready && timeout-- > 0) { // spin for a while
                   Thread.sleep(10);
               }
               if(!flag.ready) {
                   throw new RuntimeException("timeout");
               }
           } catch (InterruptedException e) {
               throw new RuntimeException(e);
          }

        } else {
            profile = new LeProfile(application);
        }
		try {

			IntentFilter filter = new IntentFilter();

			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); 
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(ACTION_CONNECTED);
			filter.addAction(ACTION_DISCONNECTED);
			filter.addAction(ACTION_CHAR_REFRESH);
			application.registerReceiver(receiver, filter);
			
			Log.i(logTag, "Connecting to " + name);

			synchronized (this) {
				state = State.CONNECTING;
				// BOND_BONDED connects now and BOND_NONE starts pairing. Any other state, such as
				// BOND_BONDING, starts nothing here, and the wait below runs in every case.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDED:
					Log.i(logTag, "BOND_BONDED state");
					connectLeDevice();
					break;
				case BluetoothDevice.BOND_NONE:
					Log.i(logTag, "BOND_NONE state");
					device.createBond();
					break;
				}
				try {
					// This thread holds the monitor until wait releases it, so a notify cannot
					// slip in between and be missed. The wait ends after 10000 ms at most.
					wait(10000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Connection failed.");
		} finally {
			// Cleanup runs unless state is CONNECTED. Errors from unregistering, for instance when
			// registration itself failed, are ignored.
			if (state != State.CONNECTED) {
				try {
					application.unregisterReceiver(receiver);
				} catch (Exception e) {

				}
				disconnect();
			}

		}
	}

	@Override
	public boolean isConnected() {
		boolean connected = false;
        switch (state) {
            case CONNECTING:
            case CONNECTED:
                connected = true;
                break;
        }
        return connected;
	}

	@Override
	public void disconnect() {
		// Skipped unless state is CONNECTING or CONNECTED. Any exception from disconnectLeDevice
		// is ignored.
		if (isConnected()) {

			try {
				Log.i(logTag, "Disconnecting from " + name);
				state = State.DISCONNECTING;
				disconnectLeDevice();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public byte[] transfer(byte[] data) throws IOException {
		throw new IOException();
	}

	@Override
	public void write(byte[] data) throws IOException {
		throw new IOException();
	}

	@Override
	public void send(Message message) throws IOException {
		throw new IOException();
	}


	@Override
	void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Connect to the LE device.
	 */
	synchronized void connectLeDevice() {
		// Synchronized on this, the same monitor that connect already holds when it calls here;
		// Java monitors are re-entrant, so this does not block. If the LE link is not reported
		// connected or connectLEDevice fails, the bond is removed, so the device must pair again
		// on a later attempt.
		Log.i(logTag, "Connect device name=" + device.getName() + ", addr="
				+ device.getAddress());
		profile.setRemoteDevice(device);
		if (device.isLEDeviceConnected()) {
			if (profile.connectLEDevice(device)) {
				Log.i(logTag, "connect successful");
			} else {
				Log.i(logTag, "connect failed");
				device.removeBond();
			}
		} else {
			Log.i(logTag, "isLEDeviceConnected is false");
			device.removeBond();
		}
	}

	/**
	 * Disconnect from LE device.
	 */
	synchronized void disconnectLeDevice() {
		// Every disconnect also removes the bond, so the next connect takes the BOND_NONE path and
		// pairs again.
		if (profile != null && device != null) {
			Log.i(logTag, "Disconnect device name=" + device.getName()
					+ ", addr=" + device.getAddress());
			profile.disconnectLEDevice(device);
			device.removeBond();
		}
	}

	/**
	 * LEClientService instance for the LeProfile instance in SamsungGattConnector.
	 */
	class LeService extends BluetoothLEClientService {
	    /**
	     * Constructor for LeService.
	     */
	    public LeService() {
	    	// The service adds no behaviour of its own; it is identified only by the fixed UUID
	    	// passed to the superclass.
	    	super("5f860120-3f99-11e2-9eac-0002a5d5c51b");
	        Log.d("LEClientService", "LEClientService");
	    }
	}

	/**
	 * LEClientProfile instance for SamsungGattConnector.
	 */
	class LeProfile extends BluetoothLEClientProfile {
	    /** Reference to the LEClientService */
		private LeService service = new LeService();
		/** Context reference. */
	    private Context context;

	    /**
	     * LEClientProfile subclass registering the LeService.
	     * @param context the Context
	     */
	    public LeProfile(Context context) {
	        // The service field initializer runs after super(context) returns and before this
	        // body. So the single-element list passed to registerLEProfile holds a non-null
	        // LeService.
	        super(context);
	        this.context = context;
	        Log.d("LEClientProfile", "LEClientProfile");
	        ArrayList<BluetoothLEClientService> serviceList =
	            new ArrayList<BluetoothLEClientService>();
	        serviceList.add(service);
	        registerLEProfile(serviceList);
	    }
	}
}
