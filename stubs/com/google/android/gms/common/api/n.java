// Stand-in for Google Play services: a result.
package com.google.android.gms.common.api;

public interface n {
}
