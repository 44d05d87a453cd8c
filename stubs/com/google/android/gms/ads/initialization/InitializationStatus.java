// Stand-in for AdMob (no ad network here): the SDK's start-up status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
