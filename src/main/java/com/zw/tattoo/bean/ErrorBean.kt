/*
 * Holds a method name and an error text, both starting empty.
 */
package com.zw.tattoo.bean

class ErrorBean {
    var methodName = ""

    var error = ""
}
