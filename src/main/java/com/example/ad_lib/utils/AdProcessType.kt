package com.example.ad_lib.utils

/**
 * Ad lifecycle events; most success stages have a matching failure value.
 */
enum class AdProcessType {

    /**
     * 广告开始加载
     */
    LOAD,

    /**
     * 广告加载失败
     */
    LOAD_FAILED,

    /**
     * 广告填充成功
     */
    FILL,

    /**
     * 广告填充失败
     */
    FILL_FAILED,

    /**
     * 广告请求发起
     */
    REQUEST,

    /**
     * 广告展示
     */
    SHOW,

    /**
     * 广告展示失败
     */
    SHOW_FAILED,

    /**
     * 广告播放完成
     */
    COMPLETED,

    /**
     * 广告点击
     */
    CLICK,

    /**
     * 广告关闭
     */
    CLOSE
}
