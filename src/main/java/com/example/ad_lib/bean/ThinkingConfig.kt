/*
 * Holds a project ID and receiving address as two mutable, non-null strings.
 */
package com.example.ad_lib.bean

data class ThinkingConfig(
    //项目ID
    var app_id: String,
    //接收地址
    var server_url: String
)
