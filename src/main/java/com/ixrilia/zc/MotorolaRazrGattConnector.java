/*
 * Connector used for the MOTOROLA_GB type, built on the com.motorola.bluetoothle BluetoothGatt
 * wrapper. connect registers a receiver for ACL and GATT broadcast actions, creates a fresh
 * BluetoothGatt and lists the device's primary services. When the fixed service UUID is among
 * them, it calls connectGatt with the callback and waits on this object's monitor for up to 10
 * seconds. The attempt stands only if state is CONNECTED afterwards; otherwise finally
 * unregisters, disconnects and resets to DISCONNECTED. isReady always returns false and the data
 * methods always throw IOException.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.motorola.bluetoothle.BluetoothGatt;
import com.motorola.bluetoothle.IBluetoothGattCallback;
import com.ixrilia.a.AppHelper;

import java.io.IOException;

/**
 * Motorola Razr GATT Connector.
 */
class MotorolaRazrGattConnector extends Connector {
    /** Logging TAG */
    private String logTag;
    /** ControllerConnected address. */
    private String address;
    /** ControllerConnected name. */
    private String name;

    /** Wrapper for razr GATT */
    private BluetoothGatt gatt;

    /** Bluetooth device. */
    private BluetoothDevice device;

    /** Connection listener. */
    private ConnectionListener listener;

    /** Connection state. */
    private State state;

    /** Broadcast receiver */
    private BroadcastReceiver receiver;

    /** GATT callback */
    private IBluetoothGattCallback.Stub callback;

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
    MotorolaRazrGattConnector(BluetoothDevice device, String url, String name) {
        // The url argument is not kept; only the device, its address and the name are stored.
        this.logTag = getClass().getSimpleName();
        this.device = device;
        this.address = device.getAddress();
        this.name = name;
        this.state = State.DISCONNECTED;
    }

    @Override
    void setListener(ConnectionListener listener) {
        this.listener = listener;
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
        // Bonding is required beforehand, and a second connect is refused unless state is
        // DISCONNECTED. Both checks throw before any receiver is registered.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Device is not paired.");
        }
        if (state != State.DISCONNECTED) {
            throw new IOException("Already connected.");
        }

        Application application = AppHelper.getApplication();
        if (application == null) {
            application = ServiceLocator.getInstance().getApplication();
        }

        try {

            IntentFilter filter = new IntentFilter();
            // we need motorola specific connection events
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CONNECTED");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_DISCONNECTED");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_GET");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_READ");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.action.GATT_CHARACTERISTICS_WRITE");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.SET_COMPLETE");
            filter.addAction("com.motorola.bluetoothle.bluetoothgatt.GET_COMPLETE");
            application.registerReceiver(receiver, filter);
            Log.i(logTag, "Connecting to " + name);

            synchronized (this) {
                // A new wrapper is built on each attempt and later dropped by disconnect.
                gatt = new BluetoothGatt(application);

                // check if device supports low energy
                String services[] = gatt.getGattPrimaryServices(device);
                // A null list means no services, which leaves state at DISCONNECTED. The UUID
                // match ignores case, so an upper-case listing still matches.
                if (null != services) {
                    for (int i = 0; i < services.length; i++) {
                        Log.i(logTag, "SERVICE:" + services[i]);
                        if (services[i].equalsIgnoreCase("5f860120-3f99-11e2-9eac-0002a5d5c51b")) {
                            // State becomes CONNECTING before connectGatt is called, so that even
                            // a failed call leads disconnect in finally to call disconnectGatt.
                            state = State.CONNECTING;
                            // The wait happens only if connectGatt returns true; a false result
                            // goes straight to the state check in finally.
                            if (gatt.connectGatt(device, "5f860120-3f99-11e2-9eac-0002a5d5c51b",
                                    callback)) {
                                try {
                                    // The wait is bounded at 10000 ms and a notify ends it early.
                                    // An interrupt restores the thread's interrupt flag before
                                    // finally checks state.
                                    wait(10000L);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Connection failed.");
        } finally {
            // Unless state is CONNECTED, cleanup runs and state is forced to DISCONNECTED, undoing
            // the DISCONNECTING set by disconnect. When no matching service was found, disconnect
            // does nothing and gatt is kept until the next attempt replaces it.
            if (state != State.CONNECTED) {
                try {
                    application.unregisterReceiver(receiver);
                } catch (Exception e) {

                }
                disconnect();
                state = State.DISCONNECTED;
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
        // Skipped when state is DISCONNECTED or DISCONNECTING. Otherwise disconnectGatt is called
        // with the same UUID used for connectGatt, its exceptions are ignored, and gatt is always
        // cleared.
        if (isConnected()) {

            Log.i(logTag, "Disconnecting from " + name);
            synchronized (this) {
                try {

                    state = State.DISCONNECTING;
                    Log.i(logTag, "- invoke close.");
                    gatt.disconnectGatt(device, "5f860120-3f99-11e2-9eac-0002a5d5c51b");

                } catch (Exception e) {

                } finally {
                    gatt = null;
                }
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

}
