// Stand-in for Google Play services: an interstitial ad, which closes as soon as it is shown.
package com.google.android.gms.ads;

public final class Interstitial {
    private final a_2 listener;
    private boolean loaded;

    public Interstitial(a_2 listener) {
        this.listener = listener;
    }

    /** Loads. */
    public void a() {
        // Set at once; the library loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.a();
    }
}
