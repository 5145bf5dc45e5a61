/*
 * Stores subscription state (VIP expiry and count, user id, JWT, statistics node names, a purchase
 * flag) through Storage, and derives product and plan lists from a cached config JSON string. The
 * plan methods re-parse the config on every call: the string under plan_list."zh-Hans" is turned
 * into PlanData by Gson, then filtered by id arrays read from settings.pay4. On a JSONException
 * they return null or 0, and report the failure to AppStatistics under the stored error node only
 * when the config is empty or shorter than 100 characters. saveConfigJson must have stored a
 * config before these queries can find any plan.
 */
package com.elrevan.googleplay

import android.content.Context
import com.app.statistics.AppStatistics
import com.google.gson.reflect.TypeToken
import com.elrevan.googleplay.bean.PlanBean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GooglePlayDataUtil {

    // 是否VIP会员
    fun isVip(context: Context): Boolean {
        // Status comes only from the stored expiry in epoch milliseconds, so an expiry at or
        // before now, such as 0, reads as not VIP.
        return System.currentTimeMillis() < getVipExpireDate(context)
    }

    // 保存VIP计数
    fun saveVipCounts(context: Context, count: Int) {
        Storage.saveInt(context, "vipCounts", count)
    }

    // 获取VIP计数
    fun getVipCounts(context: Context): Int {
        return Storage.getInt(context, "vipCounts")
    }

    // 保存用户Id
    fun saveUserId(context: Context, id: String) {
        Storage.saveString(context, "userId", id)
    }

    // 获取用户Id
    @JvmStatic
    fun getUserId(context: Context): String {
        return Storage.getString(context, "userId")
    }

    // 保存jwt
    fun saveJWT(context: Context, jwt: String) {
        Storage.saveString(context, "jwt", jwt)
    }

    // 获取jwt
    @JvmStatic
    fun getJWT(context: Context): String {
        return Storage.getString(context, "jwt")
    }

    // 保存配置Json
    fun saveConfigJson(context: Context, json: String) {
        // This string is what getWanliuId, getAllPlanList and getPlanList parse on each call, so
        // replacing it changes their next results.
        Storage.saveString(context, "configJSON", json)
    }

    // 获取配置Json
    @JvmStatic
    fun getConfigJson(context: Context): String {
        return Storage.getString(context, "configJSON")
    }

    // 保存VIP到期时间
    fun saveVipExpireDate(context: Context, time: Long) {
        Storage.saveLong(context, "vipExpireDate", time)
    }

    // 获取VIP到期时间
    fun getVipExpireDate(context: Context): Long {
        return Storage.getLong(context, "vipExpireDate")
    }

    // 保存统计父节点
    fun saveStatisticsFatherNode(context: Context, fatherNode: String) {
        Storage.saveString(context, "statisticsFatherNode", fatherNode)
    }

    // 获取统计父节点
    fun getStatisticsFatherNode(context: Context): String {
        return Storage.getString(context, "statisticsFatherNode")
    }

    // 保存统计错误父节点
    fun saveErrorStatisticsFatherNode(context: Context, fatherNode: String) {
        Storage.saveString(context, "errorStatisticsFatherNode", fatherNode)
    }

    // 获取统计错误父节点
    fun getErrorStatisticsFatherNode(context: Context): String {
        return Storage.getString(context, "errorStatisticsFatherNode")
    }

    // 保存INAPP支付成功状态
    fun saveINAPPOrderConsumeState(context: Context, state: Boolean) {
        Storage.saveBoolean(context, "INAPPPaySuccessState", state)
    }

    // 获取INAPP支付成功状态
    fun getINAPPOrderConsumeState(context: Context): Boolean {
        return Storage.getBoolean(context, "INAPPPaySuccessState")
    }

    /**
     * These three variants differ only in the product_type code they pass: 2 here, 1 for the InApp
     * list and 0 for the FXH list.
     */
    fun getProductDetailList(context: Context): ArrayList<String> {
        return getProductList(context, 2)
    }

    fun getProductDetailInAppList(context: Context): ArrayList<String> {
        return getProductList(context, 1)
    }

    fun getProductDetailInAppFXHList(context: Context): ArrayList<String> {
        return getProductList(context, 0)
    }

    private fun getProductList(context: Context, type: Int): ArrayList<String> {
        val list = getAllPlanList(context)
        // The result always begins with an empty-string element, so with no config or no match it
        // is the one-element list [""].
        val productList = arrayListOf("")
        list?.forEach {
            if (it.product_type == type) {
                // Matching plans that have an empty google_product_id are left out.
                if (it.google_product_id.isNotEmpty()) {
                    productList.add(it.google_product_id)
                }
            }
        }
        return productList
    }

    // 获取限时弹窗ID
    fun getWanliuId(context: Context, isGuide: Boolean): Int {
        val json = getConfigJson(context)
        // Both missing keys and a non-integer value throw JSONException, which falls through to
        // the return of 0.
        try {
            val jsonObject = JSONObject(json)
            if (isGuide) {
                return jsonObject.getJSONObject("settings").getJSONObject("pay4")
                    .getInt("time_limit_indexpay_wanliu_id")
            } else {
                return jsonObject.getJSONObject("settings").getJSONObject("pay4")
                    .getInt("time_limit_wanliu_id")
            }
        } catch (e: JSONException) {
        }
        return 0
    }

    // 获取限时弹窗
    fun getWanliuPlanData(context: Context, isGuide: Boolean): PlanBean.PlanData? {
        // When the id fell back to 0, this still returns a plan whose id is 0 if one exists;
        // otherwise it returns the first plan with the matching id, or null.
        val wanliuId = getWanliuId(context, isGuide)
        val list = getAllPlanList(context)
        list?.forEach {
            if (it.id == wanliuId) {
                return it
            }
        }
        return null
    }

    // 获取所有价格列表
    private fun getAllPlanList(context: Context): List<PlanBean.PlanData>? {
        val json = getConfigJson(context)
        try {
            val jsonObject = JSONObject(json)
            // The "zh-Hans" value is read as a string and then parsed by Gson as a JSON array of
            // PlanData.
            val arrayData = jsonObject.getJSONObject("plan_list").getString("zh-Hans")
            val listType = object : TypeToken<List<PlanBean.PlanData>>() {}.type
            return GooglePlayGsonUtils.fromJson(arrayData, listType)
        } catch (e: JSONException) {
            // A config of 100 characters or more that still fails to parse returns null without an
            // event; the jsonError1 names tell these events apart from the jsonError2 ones in
            // getPlanList.
            if (json.isEmpty()) {
                AppStatistics.statistics(
                    context,
                    getErrorStatisticsFatherNode(context),
                    "jsonError1_empty_v2"
                )
            } else if (json.length < 100) {
                AppStatistics.statistics(
                    context,
                    getErrorStatisticsFatherNode(context),
                    "jsonError1_100_v2"
                )
            }
        }
        return null
    }

    // 获取价格列表，isPoints时返回积分列表
    fun getPlanList(context: Context, isGuide: Boolean, isPoints: Boolean): List<PlanBean.PlanData>? {
        val json = getConfigJson(context)
        try {
            val jsonObject = JSONObject(json)
            val arrayData = jsonObject.getJSONObject("plan_list").getString("zh-Hans")

            val listType = object : TypeToken<List<PlanBean.PlanData>>() {}.type
            val list =  GooglePlayGsonUtils.fromJson<List<PlanBean.PlanData>>(arrayData, listType)
            // pay4 is read after the list is parsed, so a missing settings key also ends in the
            // catch and returns null.
            val paySettings = jsonObject.getJSONObject("settings").getJSONObject("pay4")
            // Results follow the order of points_ids, only the first plan found per id is taken,
            // and ids with no plan are dropped; for example points_ids [5,3] with default 3 give
            // [plan 5 with is_default 0, plan 3 with is_default 1].
            if (isPoints) {
                // 卡点积分
                val arrId = paySettings.getJSONArray("points_ids")
                val defaultId = paySettings.getInt("points_ids_default")
                val mList = arrayListOf<PlanBean.PlanData>()
                for (i in 0 until arrId.length()) {
                    val id = arrId.optInt(i)
                    for (data in list) {
                        if (data.id == id) {
                            if (id == defaultId) {
                                // is_default is written onto the parsed objects themselves, so the
                                // list that is returned carries the flags.
                                data.is_default = 1
                            } else {
                                data.is_default = 0
                            }
                            mList.add(data)
                            break
                        }
                    }
                }
                return mList
            } else {
                return getOldPlanList(isGuide, paySettings, list)
            }
        } catch (e: JSONException) {
            if (json.isEmpty()) {
                AppStatistics.statistics(
                    context,
                    getErrorStatisticsFatherNode(context),
                    "jsonError2_empty_v2"
                )
            } else if (json.length < 100) {
                AppStatistics.statistics(
                    context,
                    getErrorStatisticsFatherNode(context),
                    "jsonError2_100_v2"
                )
            }
        }
        return null
    }

    // 获取旧版价格列表
    private fun getOldPlanList(
        isGuide: Boolean,
        paySettings: JSONObject,
        list: List<PlanBean.PlanData>
    ): List<PlanBean.PlanData> {
        var arrId: JSONArray
        var defaultId: Int
        // isGuide selects the time_limit_indexpay_* keys; otherwise the time_limit_* keys are
        // used.
        if (isGuide) {
            arrId = paySettings.getJSONArray("time_limit_indexpay_ids")
            defaultId = paySettings.getInt("time_limit_indexpay_ids_default")
            return setPlanList(list, arrId, defaultId)
        } else {
            arrId = paySettings.getJSONArray("time_limit_ids")
            defaultId = paySettings.getInt("time_limit_ids_default")
            return setPlanList(list, arrId, defaultId)
        }
    }

    // 设置默认项并按ID筛选价格列表
    private fun setPlanList(
        list: List<PlanBean.PlanData>,
        arrId: JSONArray,
        defaultId: Int
    ): List<PlanBean.PlanData> {
        val mList = arrayListOf<PlanBean.PlanData>()
        // Each id scans the whole list without stopping, so every plan with that id is appended,
        // and ids with no plan add nothing.
        for (i in 0 until arrId.length()) {
            val id = arrId.optInt(i)
            // is_default is rewritten on every plan on each pass, including plans not listed in
            // arrId; with an empty arrId no flag changes. For example, arrId [2,7] with default 7
            // and plans 1, 2 and 7 gives [plan 2, plan 7], where only plan 7 has is_default 1.
            list.forEach {
                if (it.id == defaultId) {
                    it.is_default = 1
                } else {
                    it.is_default = 0
                }
                if (id == it.id) {
                    mList.add(it)
                }
            }
        }
        return mList
    }

}
