// Stand-in for IronSource Ad Quality (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.adqualitysdk.sdk;

/** The reason an Ad Quality init failed. The stand-in's init never fails. */
public class ISAdQualityInitError {
}
