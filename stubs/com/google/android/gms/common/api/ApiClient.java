// Stand-in for Google Play services: the sign-in client, which connects at once.
package com.google.android.gms.common.api;

public final class ApiClient {
    private boolean connected;

    /**
     * Never fails here; real connecting can.
     */
    public void connect(Runnable onConnected) {
        connected = true;
        onConnected.run();
    }

    /** Signed in. */
    public boolean d() {
        return connected;
    }
}
