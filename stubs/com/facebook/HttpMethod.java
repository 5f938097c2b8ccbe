// Stand-in for Facebook's HttpMethod (not the real SDK): lets ad_lib's code run without the sign-in service.
package com.facebook;

public enum HttpMethod {
    GET
}
