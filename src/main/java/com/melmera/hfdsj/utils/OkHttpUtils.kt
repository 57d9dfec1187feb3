/*
 * Both public calls build their Request inside a lambda and pass it to send. send enqueues the
 * request on one shared OkHttpClient and turns each outcome into one callback posted to the main
 * looper.
 */
package com.melmera.hfdsj.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Talks to the backend: JSON POST or GET with query parameters. Each reply is parsed as a whole
 * JSONObject and handed to the callback on the main thread; a failed request, an HTTP error or a
 * body that is not a JSON object goes to onError.
 */
class OkHttpUtils private constructor() {

    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    private val client = OkHttpClient()

    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        send(callBack) {
            Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .build()
        }
    }

    fun getJson(url: String, params: Map<String, String>, callBack: HttpCallBack) {
        send(callBack) {
            val builder = HttpUrl.get(url).newBuilder()
            for ((key, value) in params) {
                builder.addQueryParameter(key, value)
            }
            Request.Builder().url(builder.build()).get().build()
        }
    }

    private fun send(callBack: HttpCallBack, request: () -> Request) {
        val call = try {
            // The request is built inside the try, so a malformed URL, which makes HttpUrl.get or
            // Request.Builder.url throw IllegalArgumentException, reaches onError instead of
            // crashing.
            client.newCall(request())
        } catch (e: IllegalArgumentException) {
            deliver { callBack.onError(e.message) }
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                deliver { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val json = try {
                    // use closes the response even when the status check or the parsing throws.
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP " + it.code())
                        // Only a JSON object body succeeds; an array or plain text throws
                        // JSONException, which the catch below turns into onError.
                        JSONObject(it.body()!!.string())
                    }
                } catch (e: Exception) {
                    deliver { callBack.onError(e.message) }
                    return
                }
                deliver { callBack.onSuccess(json) }
            }
        })
    }

    private fun deliver(block: () -> Unit) {
        // Callbacks from enqueue run on OkHttp's worker thread, so posting to the main looper lets
        // callers update views.
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        /**
         * lazy creates the single instance thread-safely on first use, and every caller shares its
         * client.
         */
        private val single by lazy { OkHttpUtils() }

        @JvmStatic
        fun getInstance(): OkHttpUtils = single
    }
}
