// Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not served here):
// only the members that MainActivity calls. It carries no targeting and asks no network.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
