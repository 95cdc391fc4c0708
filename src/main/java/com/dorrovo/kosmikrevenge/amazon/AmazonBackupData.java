/*
 * Saves a game's byte buffer to a private local file and mirrors it, Base64-encoded, into an
 * Amazon Whispersync string. Loading prefers the local file. Both read and write hold the shared
 * sDataLock, so a save and a load never interleave. If the local file can't be opened, read falls
 * back to the cloud copy, which replaces the buffer with the decoded bytes.
 */
package com.dorrovo.kosmikrevenge.amazon;

import android.content.Context;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.whispersync.model.SyncableString;
import com.dorrovo.v3x.CloudBackupAPI;
import com.dorrovo.v3x.iab.google.Base64;
import com.dorrovo.v3x.iab.google.Base64DecoderException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AmazonBackupData extends CloudBackupAPI
{
	/**
	 * An empty array used only as a monitor; it is static, so every instance shares one lock.
	 */
	public static final Object[] sDataLock = new Object[0];
    public static final String FILE_NAME = "GAME.SAV";
    public static final String BACKUP_KEY = "GAMESAVE";
    
    private Context mContext;
    /**
     * Size of the buffer that read allocates, so at most 16384 bytes come from the local file.
     */
    public static int mContentSize = 16384;
	
    
	public AmazonBackupData(Context context)
    {
        mContext = context;
    }
    
    // The size argument is not used; the buffer always has mContentSize bytes
    public AmazonBackupData(Context context, int size)
    {
        mContext = context;
    }
	
	/*
	 *** METHODS
	 * 
	 * - read
	 * - write
	 */
	
	// ---------------
	// write
	// ---------------
	@Override
	public void write() throws IOException
    {
    	// A null buffer makes write do nothing, locally or in the cloud.
    	if (mContent != null)
    	{
			synchronized (sDataLock)
			{
		    	FileOutputStream fileOut = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);      	
		    	if (fileOut != null)
		    	{
		    		try
		    		{
		    			fileOut.write(mContent);
		    		}
		    		finally
		    		{
		    			fileOut.close();
		    		}
		    		// The cloud copy is updated only after the local file is written and closed;
		    		// with no Whispersync client, the save stays local.
		    		if (AmazonGamesClient.getWhispersyncClient() != null)
    	    		{
    	    			SyncableString base64Content = AmazonGamesClient.getWhispersyncClient().getGameData().getLatestString(BACKUP_KEY);
    	    			base64Content.set(Base64.encode(mContent));
    	    		}
		    	}
			}
    	}
    }
	
    // ---------------
	// read
	// ---------------
    private boolean readFromCloud()
    {
    	boolean success = false;
		
    	if (AmazonGamesClient.getWhispersyncClient() != null)
		{
			SyncableString base64Content = AmazonGamesClient.getWhispersyncClient().getGameData().getLatestString(BACKUP_KEY);
			// An unset key or undecodable text leaves mContent as it was and returns false.
			if (base64Content.isSet())
			{
				String content = base64Content.getValue();
				try
				{
					mContent = Base64.decode(content);
					success = true;
				}
				catch (Base64DecoderException e)
				{
				}
			}
		}
		
		return success;
    }
	
    @Override
    public boolean read()
    {    	
    	synchronized (sDataLock)
		{
	    	// Because the buffer is zero-filled, a short file leaves trailing zeros: a 100-byte
	    	// file gives 100 bytes followed by 16284 zeros.
	    	mContent = new byte[mContentSize];
	        Arrays.fill(mContent, (byte) 0);
	    	
	    	boolean success = false;
	    	try
	    	{
	    		FileInputStream fileIn = mContext.openFileInput(FILE_NAME);
				if (fileIn != null)
				{
					try
					{
						fileIn.read(mContent);
					}
					finally
					{
						fileIn.close();
					}
					success = true;
				}
				else
				{
					success = readFromCloud();
				}
	    	}
	    	catch (IOException e)
	    	{
	    		// No local save file: fall back to the cloud copy
	    		success = readFromCloud();
	    	}
	    	
	    	return success;
		}
    }
}
