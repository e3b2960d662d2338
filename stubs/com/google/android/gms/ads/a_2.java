// Stand-in for Google Play services: an ad listener.
package com.google.android.gms.ads;

public class a_2 {
    /** The ad closed. */
    public void a() {
    }
}
