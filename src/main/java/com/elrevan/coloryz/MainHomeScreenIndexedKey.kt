/*
 * Builds a key from an index and the item at it; an out-of-range index throws.
 */
package com.elrevan.coloryz

internal class MainHomeScreenIndexedKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
