/*
 * Mutable data class of four required strings, with value-based equals and copy().
 */
package com.example.ad_lib.bean

data class AdConfigBean(
    var name: String,
    var type: String,
    var business: String,
    var adPosition: String
)
