// Stand-in for Play in-app review's ReviewInfo (not the real library): a token for one review flow, with no content.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
