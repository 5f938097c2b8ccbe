// Stand-in for IronSource mediation (not the real SDK): lets ad_lib's code run without the ad service.
package com.ironsource.mediationsdk;

/** A banner size. ad_lib uses only BANNER (50 dp high). */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(50);

    private final int heightDp;

    private ISBannerSize(int heightDp) {
        this.heightDp = heightDp;
    }

    int getHeightDp() {
        return heightDp;
    }
}
