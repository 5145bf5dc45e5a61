/*
 * Holds a points balance, its giving schedule and an optional list of PointsListData entries.
 */
package com.elrevan.coloryz.bean

class PointsListBean {
    var balance=0
    var period_interval=""
    var next_giving_date=""
    var giving_points=0
    /**
     * Null rather than empty when unset, so check it before iterating.
     */
    var list: List<PointsListData>?=null

    class PointsListData  {
        var id=0
        var points=0
        var balance = 0
        var description=""
        var actived_at=""

    }
}
