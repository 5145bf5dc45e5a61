/*
 * Maps a lazy-list index to the key of the pay plan at that index.
 */
package com.elrevan.coloryz

import com.elrevan.googleplay.bean.PlanBean

class PayItemKey(
    private val key: (PlanBean.PlanData) -> Any,
    private val items: List<PlanBean.PlanData>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
