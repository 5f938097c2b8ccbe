/*
 * Only name is required; appId, appKey and token default to empty strings.
 */
package com.example.ad_lib.bean

data class BusinessBean(
    var name: String,
    var appId: String = "",
    var appKey: String = "",
    var token: String = ""
)
