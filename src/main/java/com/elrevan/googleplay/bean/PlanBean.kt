/*
 * Holds a list of plan records, each a flat set of price, trial, points, vendor-specific and
 * display fields. Every field has a default, so an unfilled record reads as zeros, false and empty
 * strings.
 */
package com.elrevan.googleplay.bean

class PlanBean {

    /**
     * A read-only val that starts as an empty ArrayList, so readers get an empty list rather than
     * null when nothing has filled it.
     */
    val data: List<PlanData> = ArrayList()

    class PlanData {

        //价格信息
        var price = 0//金额
        var original_price = 0//原价
        var days = 0//天数
        var months = 0//下单时赠送的月数
        var points = 0//积分
        var trial_points = 0//体验积分
        var trial_price = 0//是否允许首月体验 0为不允许，大于0为体验价 (价格单位为分)
        var trial_days = 0//试用天数
        var trial_hours = 0//试用时间（小时计）
        var first_month_price = 0//首月价格



        var product_type = 0//0为默认为vip套餐  1为积分套餐
        var id = 0
        var soft_id: String = ""
        var viptype = 0
        var hw_product_id: String = ""
        var hw_show_name: String = ""
        var hw_price_type = 0
        var hw_show_renew_dialog_type = 0
        var hw_show_amt = 0
        var hw_trial_days = 0//華爲試用天數
        var hw_pay_infos: String = ""
        var google_product_id: String = ""

        var is_default = 0
        var pay_infos: String = ""
        var period_points_num = 0//周期性赠送积分的次数（终身版套餐无限次，填写0或-1）
        var period_points = 0//周期性赠送的积分数量（终身版套餐无限次，填写0或-1）
        var is_uninst = 0//是否支持无账户版


        var machine_quota = 0//机器码配额 一个订单支持多少机器码绑定
        var is_company = 0//是否是代理商套餐 (0/1)，1为是代理商用  0为不是
        // Boolean, unlike the other yes/no flags in this class, which are Int values of 0 or 1.
        var is_subscribe = false//是否自动续费
        var is_visible = 0//是否可见



        var name: String = ""
        var show_name: String = ""
        var period_points_interval: String = ""
        var full_name: String = ""
        var slogan: String = ""
        var explain: String = ""
        var description:String=""
        var deschand: String = ""
        // Defaults to 1, the only field in this class that does not start at zero, false or an
        // empty string.
        var is_vip_plan = 1
    }

}
