/*
 * Stand-in for the ad service's request (com.google.android.gms.ads.AdRequest); see AdView.
 * It carries nothing: the stand-in banner loads no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            // This always builds an empty request, ignoring any settings a real builder would
            // carry.
            return new AdRequest();
        }
    }
}
