package engine.core.app.input;

import com.dorrovo.v3x.input.GameControllerListener;

/**
 * The gamepad contract under the name the input controllers use.
 */
public interface JoystickListener extends GameControllerListener
{
}
