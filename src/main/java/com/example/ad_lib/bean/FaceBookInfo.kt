/*
 * Mutable data class holding three required strings: id, name and avatarUrl.
 */
package com.example.ad_lib.bean

data class FaceBookInfo(
    var id: String,
    var name: String,
    var avatarUrl: String
)
