/*
 * Picks and builds a vendor-specific Connector for a "btspp:" URL, or returns null.
 * detectDeviceType probes by reflection for add-on BLE classes and caches the answer in the static
 * detectedType, so the probe runs only once per process. openConnection parses a MAC address out
 * of the URL and resolves the BluetoothDevice through the adapter. It then maps the detected type
 * to a connector class name and instantiates that class reflectively with (device, url, name).
 */
package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

class LowEnergyConnectorFactory {

    /**
     * UNKNOWN means "not probed yet". STANDARD_ANDROID is the fallback and, like UNKNOWN, has no
     * connector mapped in openConnection.
     */
    enum DeviceType {
        UNKNOWN,
        MOTOROLA_ICS,
        MOTOROLA_GB,
        SAMSUNG,
        HTC,
        STANDARD_ANDROID;
    }

    /**
     * Cache for detectDeviceType. It is only ever assigned a non-UNKNOWN value, so once set the
     * probe is skipped on later calls.
     */
    private static DeviceType detectedType = DeviceType.UNKNOWN;

    static final DeviceType detectDeviceType() {
        if (detectedType != DeviceType.UNKNOWN) {
            return detectedType;
        }
        try {
            // If this base class is missing, the outer catch skips every MOTOROLA check and
            // control goes straight to the SAMSUNG probe.
            Class.forName("com.motorola.bluetoothle.BluetoothGatt");
            // IF IT IS MOTOROLA, CHECK IF OLD API or ICS API
            try {
                Class c = Class.forName("android.bluetooth.BluetoothGattService");
                // Both no-argument methods must exist and SDK_INT must be at least 14. If any of
                // these checks fails, control falls through to the older-API probe below.
                c.getDeclaredMethod("discoverCharacteristics",
                        (Class[]) null);
                c.getDeclaredMethod("getCharacteristics",
                        (Class[]) null);
                if (Build.VERSION.SDK_INT >= 14) {
                    Log.i("BLE", "FOUND MOTOROLA ICS ADD-ON SDK");
                    detectedType = DeviceType.MOTOROLA_ICS;
                    return detectedType;
                }
            } catch (ClassNotFoundException e) {
                // not the ICS add-on, try the old API
            } catch (NoSuchMethodException nsme) {
                // not the ICS add-on, try the old API
            }
            try {
                // This class will be on Motorola Razr devices only
                Class.forName("android.server.BluetoothGattService");
                Class.forName("com.motorola.bluetoothle.IBluetoothGattCallback");

                // The older API is accepted only when SDK_INT is exactly 10. For example, SDK 12
                // with these classes present falls on to the SAMSUNG probe.
                if (Build.VERSION.SDK_INT == 10) {
                    Log.i("BLE", "FOUND MOTOROLA GB ADD-ON SDK");
                    detectedType = DeviceType.MOTOROLA_GB;
                    return detectedType;
                }
            } catch (ClassNotFoundException e) {
            }
        } catch (ClassNotFoundException cnfe) {
        }
        try {
            // Try Samsung low energy API
            Class.forName("com.samsung.bluetoothle.BluetoothLEClientProfile");
            Log.i("BLE", "FOUND SAMSUNG BLUETOOTH LE");
            detectedType = DeviceType.SAMSUNG;
            return detectedType;
        } catch (ClassNotFoundException cnfe) {
            // we can try Android API
        }
        // Every device that fails all probes is cached as STANDARD_ANDROID, and openConnection
        // creates no connector for that type.
        Log.i("BLE", "Not found low energy module.");
        detectedType = DeviceType.STANDARD_ANDROID;
        return detectedType;
    }

    /**
     * Returns null unless all of these hold: url starts with "btspp:" in any case, an enabled
     * adapter exists, the address parses, the device resolves and the detected type maps to a
     * class. Any exception thrown by the reflective construction is swallowed and also yields
     * null.
     */
    public static Connection openConnection(String url, String name) {
        Connector conn = null;
        if ((null != url)
                && url.regionMatches(true, 0, "btspp:", 0, "btspp:".length())) {

            // form the address
            String address = null;
            BluetoothAdapter adapter = BluetoothHelper.getAdapter();
            if (null != adapter) {
                if (adapter.isEnabled()) {
                    BluetoothDevice device = null;
                    try {
                        // skip "btspp://" and take the 12 hex digits of the address
                        String tmp = url
                                .substring("btspp:".length()
                                        + 2, "btspp:"
                                        .length()
                                        + 2
                                        + 12);
                        StringBuffer result = new StringBuffer();
                        for (int i = 0; i < 6; i++) {
                            result.append(tmp.substring(i * 2, i * 2 + 2));
                            if (i < 5) {
                                result.append(":");
                            }
                        }
                        // Upper case is needed because BluetoothAdapter.getRemoteDevice accepts
                        // only upper-case hex in colon-separated form.
                        address = result.toString().toUpperCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != address) {
                        device = adapter.getRemoteDevice(address);
                        if (null != device) {
                            try {
                                String connectorClassName = null;
                                // STANDARD_ANDROID and UNKNOWN have no case here, so
                                // connectorClassName stays null and conn is returned as null.
                                switch (detectDeviceType()) {
                                case MOTOROLA_ICS:
                                    connectorClassName = "com.ixrilia.zc.MotorolaIcsGattConnector";
                                    break;
                                case MOTOROLA_GB:
                                    connectorClassName = "com.ixrilia.zc.MotorolaRazrGattConnector";
                                    break;
                                case SAMSUNG:
                                    connectorClassName = "com.ixrilia.zc.SamsungGattConnector";
                                    break;
                                }
                                Class connectorClass = (null != connectorClassName) ? Class
                                        .forName(connectorClassName) : null;
                                if (null != connectorClass) {
                                    // Each connector class must declare a (BluetoothDevice,
                                    // String, String) constructor and must extend Connector.
                                    // getDeclaredConstructor also finds package-private
                                    // constructors such as the ones these connector classes
                                    // declare.
                                    conn = (Connector) connectorClass
                                            .getDeclaredConstructor(
                                                    BluetoothDevice.class,
                                                    String.class, String.class)
                                            .newInstance(device, url, name);
                                    Log.i("BLE", "Created:" + conn);
                                }
                            } catch (InvocationTargetException ex) {

                            } catch (Exception e) {
                            }

                        }
                    }
                }
            }
        }
        return conn;
    }

}
