// Stand-in for AdMob (no ad network here): an ad load error, which never happens here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
