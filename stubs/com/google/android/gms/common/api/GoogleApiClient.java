// Stand-in for Google Play services' GoogleApiClient: only ever a field type here.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
