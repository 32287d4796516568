package com.google.android.gms.common.api;

// Stand-in for play-services-base's GoogleApiClient: the type only.
public abstract class GoogleApiClient {
}
