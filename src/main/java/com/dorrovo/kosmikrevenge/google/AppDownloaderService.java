package com.dorrovo.kosmikrevenge.google;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AppDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    public String getPublicKey() {
        // Same key and salt as the license check, so both components use one set of values.
        return LicenseCheck.base64EncodedPublicKey;
    }

    // You should also modify this salt
    public byte[] getSALT() {
        return LicenseCheck.SALT;
    }

    public String getAlarmReceiverClassName() {
        // The alarm set by the service targets this receiver, which starts the service again.
        return AppDownloadAlarmReceiver.class.getName();
    }

    public Class<?> getServiceClass () {
        return AppDownloaderService.class;
    }
}
