/*
 * Pairs a token string with a list whose Long entries may be null.
 */
package com.example.ad_lib.bean

data class AjConfig(
    var token:String,
    var key:List<Long?>
)
