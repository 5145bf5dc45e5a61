/*
 * Describes one style template with its category, media URLs, points cost, sort order and status;
 * every field defaults to zero or empty.
 */
package com.elrevan.coloryz.bean

class StyleTemplateBean {
    var id=0
    var category=""
    var name=""
    var cover_url=""
    var preview_webp_url=""
    var mp4_url=""
    var sort=0
    var points = 0
    var status=0
    var image_num=0
    var preview_mp4_url=""
    var mp4_10s_url=""
    var preview_gif_url=""
    var origin_cover_url=""

}
