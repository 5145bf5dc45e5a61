/*
 * Groups TjTemplateBean entries under a name; both fields default to empty, not null.
 */
package com.elrevan.coloryz.bean

class CategoryBean {
    var name: String=""
    var templates: List<TjTemplateBean> =emptyList()
}
