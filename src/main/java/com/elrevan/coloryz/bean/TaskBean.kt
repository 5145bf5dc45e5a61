/*
 * Models a list of tasks, each with its status, timestamps, the input it was given and its result
 * URLs. Data nests from TaskBean to TaskDataBean, then to TaskDataInputBean and
 * TaskDataResultBean.
 */
package com.elrevan.coloryz.bean

class TaskBean {

    /**
     * Null rather than empty when unset, so callers must null-check it.
     */
    var data: List<TaskDataBean>? = null

    class TaskDataBean {
        var task_id = ""
        var type = ""
        var task_status = ""
        var task_status_msg = ""
        var created_at: Long = 0
        var updated_at: Long = 0
        /**
         * Both input and task_result are nullable, so read them with safe calls.
         */
        var input: TaskDataInputBean? = null
        var task_result: TaskDataResultBean? = null
    }

    class TaskDataInputBean {
        var function_id = ""
        var template_id = ""
        var paint: Int = 0
        var images: List<String> = emptyList()
        var custom_prompt = ""
        var prompt = ""
        var watermark: Int = 0
        var small_images: List<String> = emptyList()

    }

    class TaskDataResultBean {
        var video_url = ""
        var image_url = ""
        var small_image_url = ""
    }


}
