/*
 * Connector used for the MOTOROLA_ICS type. connect registers a broadcast receiver for ACL and
 * GATT actions, asks the device for its GATT services under a fixed UUID, then blocks on this
 * object's monitor for up to 10 seconds. The attempt stands only if state is CONNECTED afterwards;
 * otherwise the finally block unregisters, disconnects and resets state. isReady always returns
 * false, and transfer, write and send always throw IOException.
 */
package com.ixrilia.zc;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.ParcelUuid;
import android.util.Log;

import com.ixrilia.a.AppHelper;

import java.io.IOException;

/**
 * Motorola ICS GATT Connector.
 */
class MotorolaIcsGattConnector extends Connector {
    /** Logging TAG */
    private String logTag;
    /** ControllerConnected address. */
    private String address;
    /** ControllerConnected name. */
    private String name;
    /** Bluetooth device. */
    private BluetoothDevice device;
    /** Connection listener. */
    private ConnectionListener listener;
    /** Connection state. */
    private State state;
    /** LE Device service, available */
    private BluetoothGattService service;
    /** Broadcast receiver */
    private BroadcastReceiver receiver;

    /**
     * isConnected treats both CONNECTING and CONNECTED as connected, so disconnect also tears down
     * an attempt that is still in progress.
     */
    enum State {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING;
    }

    /**
     * Made by LowEnergyConnectorFactory for a device that is not connected yet.
     */
    MotorolaIcsGattConnector(BluetoothDevice device, String url, String name) {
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
        // Both preconditions throw before any receiver is registered, so their exceptions leave
        // the connector untouched.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Device is not paired.");
        }
        if (state != State.DISCONNECTED) {
            throw new IOException("Already connected.");
        }

        // Falls back to ServiceLocator when AppHelper has no Application, since registerReceiver
        // needs one.
        Application application = AppHelper.getApplication();
        if (application == null) {
            application = ServiceLocator.getInstance().getApplication();
        }

        try {

            IntentFilter filter = new IntentFilter();
            // we need motorola specific connection events
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction("android.bleutooth.device.action.GATT_SERVICE");
            filter.addAction("android.bleutooth.device.action.GATT_SERVICES_CHANGED");
            filter.addAction("android.bluetooth.device.action.GATT");
            application.registerReceiver(receiver, filter);
            Log.i(logTag, "Connecting to " + name);

            synchronized (this) {
                state = State.CONNECTING;
                // The request is issued while this thread holds the monitor. A notify sent in
                // response therefore cannot run before wait releases the monitor, so it cannot be
                // lost.
                device.getGattServices(ParcelUuid.fromString(
                        "5f860120-3f99-11e2-9eac-0002a5d5c51b").getUuid());
                try {
                    // Returns after 10000 ms or on notify. An interrupt restores the thread's
                    // interrupt flag and proceeds to the state check in finally.
                    wait(10000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Connection failed.");
        } finally {
            // State is forced back to DISCONNECTED after disconnect, which leaves it at
            // DISCONNECTING, so that connect can be called again. Errors from unregistering are
            // ignored.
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
        // Does nothing unless state is CONNECTING or CONNECTED. Each service call has its own try,
        // so close is still attempted if deregisterWatcher throws, and service is cleared in every
        // case.
        if (isConnected()) {

            Log.i(logTag, "Disconnecting from " + name);
            synchronized (this) {
                try {
                    try {
                        service.deregisterWatcher();
                    } catch (Exception e) {

                    }
                    try {
                        state = State.DISCONNECTING;
                        Log.i(logTag, "- invoke close.");
                        service.close();
                    } catch (Exception e) {

                    }
                } finally {
                    service = null;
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
