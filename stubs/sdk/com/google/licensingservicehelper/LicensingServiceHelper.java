// Stand-in for the Play licence service, which no registry here serves: it refuses every
// check, so that nothing passes it.
package com.google.licensingservicehelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class LicensingServiceHelper {
    private final Context context;
    private LicensingServiceCallback pendingCallback;

    /**
     * The public key is dropped, while the real helper uses it to verify signed licence data.
     */
    public LicensingServiceHelper(Context context, String publicKey) {
        this.context = context;
    }

    /** Refuses on the main thread: dontAllow gets a PendingIntent for the app's store page. */
    public void checkLicense(LicensingServiceCallback callback) {
        pendingCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LicensingServiceCallback callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) {
                    Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    callback.dontAllow(PendingIntent.getActivity(context, 0, storePage,
                            PendingIntent.FLAG_IMMUTABLE));
                }
            }
        });
    }

    public void showPaywall(PendingIntent paywallIntent) throws IntentSender.SendIntentException {
        ((Activity) context).startIntentSender(paywallIntent.getIntentSender(), null, 0, 0, 0);
    }

    public void onDestroy() {
        pendingCallback = null;
    }
}
