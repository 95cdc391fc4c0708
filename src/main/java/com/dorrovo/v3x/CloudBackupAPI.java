package com.dorrovo.v3x;

import java.io.IOException;

/**
 * Base class of the save stores: mContent holds the save that write stores and read loads.
 */
public abstract class CloudBackupAPI
{
    public byte[] mContent;

    public abstract boolean read();

    public abstract void write() throws IOException;
}
