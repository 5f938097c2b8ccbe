/*
 * Describes an ad card size as width, height and a label naming it.
 */
package com.example.ad_lib.bean

class WCardAdSize(
    //实际宽高
    var width: Int,
    var height: Int,
    var sizeName: String
) {
    /**
     * Shared preset sizes, each sizeName matching its constant's name.
     */
    companion object {
        //广告图片 640 * 360
        val SIZE640X360 = WCardAdSize(640, 360, "SIZE640X360")

        //广告图片 300 * 250
        val SIZE300X250 = WCardAdSize(300, 250, "SIZE300X250")
    }
}
