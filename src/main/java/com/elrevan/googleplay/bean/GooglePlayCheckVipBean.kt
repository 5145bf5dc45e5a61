/*
 * Holds a VIP-check response: a numeric code, a message and a nested Data record that stays null
 * until it is set.
 */
package com.elrevan.googleplay.bean

class GooglePlayCheckVipBean {

    var code = 0
    var msg: String = ""
    var data: Data? = null

    class Data {

        var auto_renewing = 0
        var viptype = 0
        var token: String = ""
        /**
         * Long, while the other numeric fields here are Int.
         */
        var expired_at_ms_ts = 0L
        var package_name = ""
        var subscription_id = ""
        var ggp_order_id = ""
        var is_diff_client = false
        var expired_at = ""
        var actived_at= ""
        var jwt = ""

    }

}
