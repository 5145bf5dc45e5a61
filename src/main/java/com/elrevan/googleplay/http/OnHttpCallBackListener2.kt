package com.elrevan.googleplay.http

/**
 * 请求回调: onComplete 收到 2xx 响应的 body; onError 收到 HTTP 状态码, 网络异常时为 -1。
 * Called on OkHttp's thread.
 */
interface OnHttpCallBackListener2 {
    fun onComplete(json: String)

    fun onError(code: Int)
}
