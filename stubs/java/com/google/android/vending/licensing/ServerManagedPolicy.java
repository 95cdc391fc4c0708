package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy that follows the server's answers. It keeps no
 * answer, so every check asks the server.
 */
public class ServerManagedPolicy implements Policy
{
    final Context context;
    final AESObfuscator obfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
