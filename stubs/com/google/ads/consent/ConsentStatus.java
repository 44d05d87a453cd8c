// Stand-in for the Consent SDK (no consent server here): the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
