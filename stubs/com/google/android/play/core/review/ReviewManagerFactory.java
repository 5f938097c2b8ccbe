// Stand-in for Play in-app review's ReviewManagerFactory (not the real library): lets ad_lib's code run without Google Play.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
