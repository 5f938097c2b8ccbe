// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk.model;

/** The placement passed with reward and click callbacks. ad_lib reads none of its members. */
public class Placement {
    public Placement() {
    }
}
