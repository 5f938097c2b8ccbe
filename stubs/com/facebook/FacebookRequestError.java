// Stand-in for Facebook's request error (not the real SDK): the error a stand-in GraphResponse carries.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{" + errorMessage + "}";
    }
}
