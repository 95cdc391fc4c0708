package com.dorrovo.v3x.input;

/**
 * The gamepad contract under the name the input handlers use.
 */
public interface JoystickListener extends GameControllerListener
{
}
