/*
 * A key function that ignores its argument and always returns null.
 */
package com.elrevan.coloryz

object PayItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
