// Stand-in for the Google Mobile Ads SDK, which no registry here serves: every ad unit that is
// named loads, and every ad shown runs to its end.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        /**
         * The extras are dropped, unlike the SDK.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
