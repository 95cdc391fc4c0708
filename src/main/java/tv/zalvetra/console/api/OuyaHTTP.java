/*
 * Sends HTTP GET and POST requests to a service whose base URL comes from a system property read
 * by reflection, falling back to a built-in default. The asynchronous get and post overloads run
 * only after setEnabled(true). Each configures a d instance with the listener, method, headers,
 * resource and optional body and starts it on d.THREAD_POOL_EXECUTOR. getSync and postSync skip
 * the enabled check and call b on the calling thread. b opens the connection, sends the default
 * headers and then the caller's headers along with any body, and returns a Bundle holding the
 * status and the text, or null on failure.
 */
package tv.zalvetra.console.api;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class OuyaHTTP {
    /**
     * Bundle keys that b fills: RESPONSE_CODE holds the int status and RESPONSE_BODY the response
     * text.
     */
    public static final String RESPONSE_BODY = "body";
    public static final String RESPONSE_CODE = "code";
    /**
     * Null when the reflective lookup in the static block fails.
     */
    private static final Method systemPropertiesGetMethod;
    private static boolean enabled;

    static {
        // SystemProperties is a hidden platform class reached by reflection. If the lookup fails,
        // systemPropertiesGetMethod stays null and getBaseUrl always returns the built-in default.
        Method systemPropertiesGet = null;
        try {
            final Class systemProperties = Class.forName("android.os.SystemProperties");
            systemPropertiesGet = systemProperties.getDeclaredMethod("get", new Class[]{String.class});
        } catch (ClassNotFoundException e) {
            Log.e("OuyaHTTP", "Couldn't find SystemProperties class");
        } catch (NoSuchMethodException e) {
            Log.e("OuyaHTTP", "Couldn't find SystemProperties.get method");
        }
        systemPropertiesGetMethod = systemPropertiesGet;
    }

    public static void setEnabled(final boolean isEnabled) {
        // enabled starts false. Until it is set, get/post call onFailure at once on the calling
        // thread and no task is created.
        enabled = isEnabled;
    }

    public static String getBaseUrl() {
        String baseUrl = null;

        if (systemPropertiesGetMethod != null) {
            try {
                baseUrl = (String) systemPropertiesGetMethod.invoke(null, new Object[]{"tv.zalvetra.api.baseurl"});
                // A value made only of spaces, such as "  ", trims to empty and falls through to
                // the default, as does a failed invoke.
                if (baseUrl != null && !baseUrl.trim().isEmpty()) {
                    return baseUrl;
                }
            } catch (IllegalAccessException e) {
                Log.e("OuyaHTTP", "Couldn't invoke SystemProperties.get", e);
            } catch (InvocationTargetException e) {
                Log.e("OuyaHTTP", "Couldn't invoke SystemProperties.get", e);
            }
        }
        return "https://devs.ouya.tv";
    }

    public static void get(final String resource, final Bundle headers, final OuyaResponseListener<String> ouyaResponseListener) {
        get(null, resource, headers, ouyaResponseListener);
    }

    public static void get(final String baseUrl, final String resource, final Bundle headers, final OuyaResponseListener<String> ouyaResponseListener) {
        if (enabled) {
            final d httpTask = new d(ouyaResponseListener);
            // A null baseUrl means a(baseUrl) is never called, so the task keeps its own base URL.
            // Method, headers and resource are set either way.
            if (baseUrl != null) {
                httpTask.a(baseUrl);
            }
            httpTask.b("GET");
            httpTask.a(headers);
            httpTask.c(resource);
            httpTask.executeOnExecutor(d.THREAD_POOL_EXECUTOR);
        } else {
            // The failure is reported synchronously with a fixed error code and null optional
            // data, so the listener can run before get returns.
            ouyaResponseListener.onFailure(110005, "Please add the INTERNET permission to your AndroidManifest", null);
        }
    }

    /**
     * Blocks the calling thread until the whole body is read. A null baseUrl is not replaced by
     * getBaseUrl here: b builds the URL from the text "null", which fails as malformed and yields
     * null.
     */
    public static Bundle getSync(final String baseUrl, final String resource, final Bundle headers) {
        return b(baseUrl, resource, "GET", headers, null);
    }

    public static void post(final String resource, final Bundle headers, final String data, final OuyaResponseListener<String> ouyaResponseListener) {
        post(null, resource, headers, data, ouyaResponseListener);
    }

    public static void post(final String baseUrl, final String resource, final Bundle headers, final String data, final OuyaResponseListener<String> ouyaResponseListener) {
        if (enabled) {
            final d httpTask = new d(ouyaResponseListener);
            if (baseUrl != null) {
                httpTask.a(baseUrl);
            }
            httpTask.b("POST");
            httpTask.a(headers);
            httpTask.c(resource);
            // Only post gives the task a body. Otherwise its setup matches get.
            httpTask.d(data);
            httpTask.executeOnExecutor(d.THREAD_POOL_EXECUTOR);
        } else {
            ouyaResponseListener.onFailure(110005, "Please add the INTERNET permission to your AndroidManifest", null);
        }
    }

    public static Bundle postSync(final String baseUrl, final String resource, final Bundle headers, final String data) {
        return b(baseUrl, resource, "POST", headers, data);
    }

    /**
     * Applied in b before the caller's headers. Because setRequestProperty replaces an existing
     * value, a caller header such as Accept overrides the default of the same name.
     */
    private static Bundle defaultHeaders() {
        final Bundle headers = new Bundle();
        headers.putString("X-OUYA-Device", Build.DEVICE);
        headers.putString("X-OUYA-Console-Id", Build.SERIAL);
        headers.putString("Accept", "application/json");
        headers.putString("Content-Type", "application/json");
        return headers;
    }

    /**
     * Returns the next n chars, or fewer when the stream ends first.
     */
    public static String readStream(final InputStream in, final int n) throws IOException {
        final Reader reader = new InputStreamReader(in, "UTF-8");
        final StringBuilder result = new StringBuilder();
        // The buffer holds at most 8192 chars. With n = Integer.MAX_VALUE it is 8192. With n =
        // 10000 the reads ask for up to 8192 and then 1808. With n = 0 the loop never runs and the
        // result is empty.
        final char[] array = new char[Math.min(n, 8192)];
        int count;
        // Stops once n chars are collected or when read returns -1 at end of stream. A read that
        // returns 0 also ends the loop.
        while (result.length() < n && (count = reader.read(array, 0, Math.min(array.length, n - result.length()))) > 0) {
            result.append(array, 0, count);
        }
        return result.toString();
    }

    static Bundle b(final String serverUrl, final String resource, final String method, final Bundle headers, final String data) {
        Bundle resultBundle = null;
        try {
            // The two parts are joined with one slash, so "base" and "v1/x" give "base/v1/x". A
            // slash already at either side of the joint is kept, not merged.
            final URL url = new URL(serverUrl + "/" + resource);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            final Bundle defaultHeadersBundle = defaultHeaders();
            for (String next : defaultHeadersBundle.keySet()) {
                urlConnection.setRequestProperty(next, defaultHeadersBundle.getString(next));
            }
            if (headers != null) {
                for (String next2 : headers.keySet()) {
                    urlConnection.setRequestProperty(next2, headers.getString(next2));
                }
            }
            urlConnection.setDoInput(true);
            if (data != null) {
                final byte[] body = data.getBytes();
                // Content-Length counts the bytes from getBytes, which for multibyte text is more
                // than data.length().
                urlConnection.setRequestProperty("Content-Length", Integer.toString(body.length));
                urlConnection.setDoOutput(true);
                final OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }
            // The response code connects first, so an error status has its error stream. When there
            // is an error stream, the whole body is read from it instead of the input stream.
            final int responseCode = urlConnection.getResponseCode();
            final InputStream errorStream = urlConnection.getErrorStream();
            String resultData;
            if (errorStream != null) {
                resultData = readStream(errorStream, Integer.MAX_VALUE);
            } else {
                final InputStream stream = urlConnection.getInputStream();
                resultData = readStream(stream, Integer.MAX_VALUE);
            }
            // Disconnects only after the body has been fully read into resultData.
            urlConnection.disconnect();
            resultBundle = new Bundle();
            resultBundle.putInt(RESPONSE_CODE, responseCode);
            resultBundle.putString(RESPONSE_BODY, resultData);
        } catch (MalformedURLException e) {
            Log.e("OuyaHTTP", "Bad URL", e);
        } catch (ProtocolException e2) {
            Log.e("OuyaHTTP", "Invalid protocol", e2);
        } catch (IOException e3) {
            Log.e("OuyaHTTP", "IO exception", e3);
        }
        // Null after a bad URL, protocol or I/O failure. Otherwise the bundle carries RESPONSE_CODE
        // and RESPONSE_BODY.
        return resultBundle;
    }
}
