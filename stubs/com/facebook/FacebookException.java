// Stand-in for Facebook's FacebookException (not the real SDK): lets ad_lib's code run without the sign-in service.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
