// Stand-in for Firebase Cloud Messaging (not the real SDK): lets ad_lib's code run without Firebase.
// Token choice: ad_lib calls this without a Context and stubs may not reach into ad_lib, so no app storage is
// available. The token is a random string made on first use and kept in a static for the life of the process
// (a new process gets a new token); nothing is sent anywhere.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Completes with the same token every time in this process. */
    public Task<String> getToken() {
        synchronized (this) {
            if (token == null) {
                token = "stand-in-" + UUID.randomUUID();
            }
            return Tasks.forResult(token);
        }
    }
}
