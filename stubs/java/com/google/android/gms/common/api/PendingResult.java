package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result. The stand-in's calls finish at once, so the
 * callback gets the result as soon as it is set.
 */
public class PendingResult<R>
{
    private final R result;

    public PendingResult(R result)
    {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback)
    {
        callback.onResult(result);
    }
}
