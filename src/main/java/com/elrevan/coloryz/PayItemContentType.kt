/*
 * Maps a lazy-list index to the content type of the pay plan at that position.
 */
package com.elrevan.coloryz

import com.elrevan.googleplay.bean.PlanBean

class PayItemContentType(
    private val contentType: (PlanBean.PlanData) -> Any?,
    private val items: List<PlanBean.PlanData>
) : (Int) -> Any? {
    /**
     * An index outside items throws, so this list must match the one the lazy list counts.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
