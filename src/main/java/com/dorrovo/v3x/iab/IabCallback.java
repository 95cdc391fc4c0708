package com.dorrovo.v3x.iab;

/**
 * Receives the answers of the store queries.
 */
public interface IabCallback
{
    void onIabQueueCallback(int id, int statusCode, String status);
}
