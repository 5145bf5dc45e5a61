/*
 * Groups StyleTemplateBean entries under a name; both fields default to empty, not null.
 */
package com.elrevan.coloryz.bean

class StyleCategoryBean {
    var name: String=""
    var templates: List<StyleTemplateBean> =emptyList()
}
