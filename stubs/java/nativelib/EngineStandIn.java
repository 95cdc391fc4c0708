package nativelib;

/**
 * The native engine stand-in's own record (stubs/native-lib): the lines it printed for the calls
 * it received, and the answers its value-returning calls give. Load the engine first
 * (rlxApplication.LoadModule).
 */
public class EngineStandIn
{
    /**
     * The lines printed since the last call, one a call, and forgets them.
     */
    public static native String calls();

    /**
     * Sets what a value-returning call answers from now on: native_onQuitRequested,
     * native_onEnterFullscreen, native_onJoystickSetup or native_isCompatible.
     */
    public static native void answer(String call, int value);
}
