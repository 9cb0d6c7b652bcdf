/*
 * Holds a single app-wide consent status, starting as PERSONALIZED, whose enum values serialize
 * through Gson as ADS_PERSONALIZED or ADS_NON_PERSONALIZED.
 */
package com.a.ads;

import com.google.gson.annotations.SerializedName;

public class AdConsentState {

    private static ConsentStatus status = ConsentStatus.PERSONALIZED;

    public static ConsentStatus getStatus() {
        return status;
    }

    public enum ConsentStatus{
        @SerializedName(value = "ADS_PERSONALIZED")PERSONALIZED,
        @SerializedName(value = "ADS_NON_PERSONALIZED")NON_PERSONALIZED
    }

}
