// Stand-in for AdMob (no ad network here): the adapter class that keys the AdMob network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
