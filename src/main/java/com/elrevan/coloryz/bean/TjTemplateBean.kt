/*
 * Describes one template entry. It shares media and points fields with StyleTemplateBean, adds
 * template_id, template_type and composition, and has no image_num.
 */
package com.elrevan.coloryz.bean

class TjTemplateBean {
    var id=0
    var category=""
    var template_id=0
    var name=""
    var status=0
    var sort=0
    var template_type=""
    var composition=""
    var cover_url=""
    var preview_webp_url=""
    var mp4_url=""
    var points = 0
    var preview_mp4_url=""
    var mp4_10s_url=""
    var preview_gif_url=""
    var origin_cover_url=""

}
