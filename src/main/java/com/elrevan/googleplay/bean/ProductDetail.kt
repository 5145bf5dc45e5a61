/*
 * Carries a single string id that starts empty.
 */
package com.elrevan.googleplay.bean

class ProductDetail {
    var id: String = ""
}
