package com.example.ad_lib.online_cofig

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Stands in for a server that ad_lib asks through the private `okHttpClient` of [owner] (a Kotlin
 * object): its client is swapped for one whose interceptor answers each request here, with [code]
 * and [body], or fails it with an IOException when [code] is 0. With [held], answers wait until
 * [release]. The network stays closed: nothing leaves this machine.
 */
class LocalAnswer(private val owner: Any, var code: Int = 200, var body: String = "{}", held: Boolean = false) {
    val requests = CopyOnWriteArrayList<String>()
    private val gate = CountDownLatch(if (held) 1 else 0)
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        requests += chain.request().url.toString()
        gate.await(10, TimeUnit.SECONDS)
        if (code == 0) throw IOException("no route")
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("local")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }.build()

    init {
        answered += owner
        // A static final field of the object: only Unsafe can replace it on JDK 17.
        val field = owner.javaClass.getDeclaredField("okHttpClient")
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe")
            .apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), client)
    }

    fun release() = gate.countDown()

    companion object {
        /** The owners whose server a test answers; Game.init answers the others with a 404. */
        val answered = mutableSetOf<Any>()
    }

    /** Waits until [count] requests have arrived and every callback has returned. */
    fun awaitRequests(count: Int) {
        repeat(250) {
            if (requests.size >= count && client.dispatcher.runningCallsCount() == 0) return
            Thread.sleep(20)
        }
        throw AssertionError("expected $count requests, got ${requests.size}")
    }

    /**
     * Half an hour after the last answer (the owner refetches at most every 30 minutes, by
     * System.currentTimeMillis, which Robolectric leaves on the real clock, so its record of the
     * last answer is moved back), the owner asks again by [ask] and gets this answer.
     */
    fun answerNext(code: Int = 200, body: String, ask: () -> Unit) {
        val before = requests.size
        this.code = code
        this.body = body
        val last = owner.javaClass.getDeclaredField("lastUpdateTime").apply { isAccessible = true }
        last.setLong(null, last.getLong(null) - 31 * 60_000L)
        ask()
        awaitRequests(before + 1)
    }
}
