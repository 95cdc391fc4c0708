package engine.core.app.input;

/**
 * Controller that handles no input itself, so keys and motion reach the activity.
 */
public class DefaultInputController extends InputController
{
}
