package tv.zalvetra.console.api;

import android.os.Bundle;

/**
 * Stand-in for the OUYA console services' answer listener: one of the three calls ends each
 * request.
 */
public interface OuyaResponseListener<T>
{
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage, Bundle optionalData);

    void onCancel();
}
