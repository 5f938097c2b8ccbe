// Stand-in for Google Mobile Ads (not the real SDK): lets ad_lib's code run without the ad service.
package com.google.android.gms.ads.initialization;

/** Handed to OnInitializationCompleteListener; ad_lib reads nothing from it. */
public interface InitializationStatus {
}
