// Stand-in for the Facebook SDK entry point (not the real SDK): lets ad_lib's code run without the sign-in service.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /** Told when sdkInitialize has finished. */
    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    /** Nothing to set up in the stand-in; the callback, if given, is called before this returns. */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
