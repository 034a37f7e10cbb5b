// Stand-in for the Play licence service, which no registry here serves: it refuses every
// check, so that nothing passes it.
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback {
    void allow(String signedData);

    void dontAllow(PendingIntent paywallIntent);

    void applicationError(String errorMessage);
}
