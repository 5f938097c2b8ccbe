/*
 * Pairs a native ID with a floor price; not a data class, so equality is by identity.
 */
package com.example.ad_lib.bean

class NativeIdBean(var floorPrice: Float,
                   var nativeId: String)
