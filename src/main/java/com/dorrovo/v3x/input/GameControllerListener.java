package com.dorrovo.v3x.input;

/**
 * Receives gamepad buttons, axes and connections.
 */
public interface GameControllerListener
{
    void onJoystickButton(int buttonId, int action);

    void onJoystickAxisMoved(int axisId, int value, int device);

    void onJoystickConnected(int deviceId, int vendorId, int productId);
}
