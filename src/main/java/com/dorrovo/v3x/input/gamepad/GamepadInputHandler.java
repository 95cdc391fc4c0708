package com.dorrovo.v3x.input.gamepad;

import com.dorrovo.v3x.input.GameStickInputController;

/**
 * The OUYA screen's gamepad handler: the mapping of GameStickInputController.
 */
public class GamepadInputHandler extends GameStickInputController
{
}
