// Stand-in for Play in-app review's ReviewManager (not the real library): lets ad_lib's code run without Google Play.
// requestReviewFlow succeeds with a ReviewInfo; launchReviewFlow shows nothing and completes (fails only for a null
// activity or ReviewInfo). Both return already completed Tasks from play-services-tasks.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (activity == null || reviewInfo == null) {
            return Tasks.forException(new IllegalArgumentException("activity and reviewInfo are required"));
        }
        return Tasks.forResult(null);
    }
}
