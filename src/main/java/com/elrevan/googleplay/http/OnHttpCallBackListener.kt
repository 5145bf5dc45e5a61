package com.elrevan.googleplay.http

/**
 * 请求回调: onComplete 收到 2xx 响应的 body; onError 收到网络异常或非 2xx 状态的描述。
 * Called on OkHttp's thread.
 */
interface OnHttpCallBackListener {
    fun onComplete(json: String)

    fun onError(error: String)
}
