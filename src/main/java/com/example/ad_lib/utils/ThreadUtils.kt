/*
 * Runs work on the main thread, directly when the caller is already there and otherwise by posting
 * it, or on a shared cached thread pool that creates threads as needed and reuses idle ones.
 */
package com.example.ad_lib.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 线程工具类：主线程执行与线程池执行
 */
object ThreadUtils {

    // 主线程 Handler
    val mMainHandler = Handler(Looper.getMainLooper())

    private val mThreadPool: ExecutorService = Executors.newCachedThreadPool()

    /**
     * 在主线程执行：当前已是主线程则立即执行，否则抛到主线程
     */
    fun runOnUIThread(runnable: Runnable) {
        // Running inline skips the queue, so runnables posted earlier may run after this one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mMainHandler.post(runnable)
        }
    }

    /**
     * 在线程池中执行
     */
    fun runOnThreadPool(runnable: Runnable) {
        mThreadPool.execute(runnable)
    }
}
