package com.dorrovo.v3x;

/**
 * Requests for remote content.
 */
public class URLRequest
{
    /**
     * A download; responseCode holds the HTTP-style answer of the request.
     */
    public static class URLDownload
    {
        public int responseCode;
    }
}
