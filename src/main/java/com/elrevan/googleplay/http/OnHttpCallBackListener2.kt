package com.elrevan.googleplay.http

/**
 * onComplete gets the body of a 2xx answer; onError the HTTP status, or -1 when the request
 * itself failed. Called on OkHttp's thread.
 */
interface OnHttpCallBackListener2 {
    fun onComplete(json: String)

    /**
     * -1 means no usable answer, either a failed connection or a failed body read.
     */
    fun onError(code: Int)
}
