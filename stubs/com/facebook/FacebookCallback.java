// Stand-in for Facebook's FacebookCallback (not the real SDK): lets ad_lib's code run without the sign-in service.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
