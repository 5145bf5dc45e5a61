package com.elrevan.googleplay.bean

/**
 * Pairs a request method name with its error message; both are mutable.
 */
class RequestError(var requestMethod:String,var errorMsg:String) {
}
