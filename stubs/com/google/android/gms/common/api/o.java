// Stand-in for Google Play services: the callback that takes a result.
package com.google.android.gms.common.api;

public interface o {
    void a(n result);
}
