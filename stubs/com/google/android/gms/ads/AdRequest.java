// Stand-in for the Google Mobile Ads SDK, which is not served here: only what the app calls.
package com.google.android.gms.ads;

import android.location.Location;

/** What an ad load asks for. There is no ad network, so nothing reads it. */
public final class AdRequest {
    public static final class Builder {
        public Builder setLocation(Location location) {
            // The location is dropped here, while the SDK's builder keeps it for the request.
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
