/*
 * Holds a user response: a code, a message and an optional data record whose own optional vip
 * record holds the plan name and times as strings.
 */
package com.elrevan.googleplay.bean

class UserBean {

    var code = 0
    var message: String = ""
    var data: UserBeanData? = null

    class UserBeanData {
        var id = 0
        var nickname: String = ""
        var avatar: String = ""
        var created_at = ""
        var jwt = ""
        var vip : UserBeanVip?= null
    }

    class UserBeanVip {
        var id = 0
        var start_time = ""
        var expiry_time = ""
        /**
         * Stored as a String, not a Boolean.
         */
        var is_expired = ""
        var plan_name = ""
    }

}
