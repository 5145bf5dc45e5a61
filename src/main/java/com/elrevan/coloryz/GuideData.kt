package com.elrevan.coloryz

/**
 * One guide page: image (mipmap, 0 when the page shows the video), title and des (strings) and
 * tipImage (mipmap).
 */
data class GuideData(val image: Int, val title: Int, val des: Int, val tipImage: Int)
