// Stand-in for Facebook's CallbackManager (not the real SDK): hands activity results to the stand-in login so ad_lib's code runs without the sign-in service.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /** Plumbing between stand-in classes: the login installs one of these to read the result. */
    public interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private ResultHandler handler;

    CallbackManager() {
    }

    /** Replaces any handler installed earlier, so a re-registered login callback is told only once. */
    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /** Returns true when the result was taken as the answer to a pending login. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler h = handler;
        return h != null && h.onActivityResult(requestCode, resultCode, data);
    }
}
