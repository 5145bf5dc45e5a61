package com.elrevan.googleplay.http

/**
 * onComplete gets the body of a 2xx answer; onError a description of a failed request or of
 * another status. Called on OkHttp's thread.
 */
interface OnHttpCallBackListener {
    /**
     * json is the raw body of any 2xx answer, not checked to be JSON.
     */
    fun onComplete(json: String)

    fun onError(error: String)
}
