/*
 * Data holder for request settings; it carries only a mutable app name.
 */
package com.example.ad_lib.bean

data class RequestConfig(
    var app_name: String
)
