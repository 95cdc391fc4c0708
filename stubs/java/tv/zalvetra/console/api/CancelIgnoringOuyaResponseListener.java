package tv.zalvetra.console.api;

/**
 * Stand-in for the OUYA console services' listener that ignores a cancelled request.
 */
public abstract class CancelIgnoringOuyaResponseListener<T> implements OuyaResponseListener<T>
{
    @Override
    public void onCancel()
    {
    }
}
