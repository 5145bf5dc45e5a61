package com.elrevan.coloryz

/**
 * Content type provider that never groups items, since it always returns null.
 */
internal class MainHomeScreenIndexedContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Reads the item so an invalid index still fails; no content type is used.
        items[index]
        return null
    }

}
