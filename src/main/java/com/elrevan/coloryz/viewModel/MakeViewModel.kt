/*
 * Runs one image generation. make encodes the selected photo and submits it with a template id,
 * then pollTask asks for the task status once a second until the task ends. Progress is published
 * through state, and taskId and imageUrl are filled in as the server supplies them. Screens watch
 * these three Compose values. Polling runs in viewModelScope, so a pending delay is cancelled when
 * the ViewModel is cleared.
 */
package com.elrevan.coloryz.viewModel

import android.app.Application
import android.graphics.Bitmap
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elrevan.coloryz.App
import com.elrevan.coloryz.bean.TaskBean
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayGsonUtils
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.HashMap

class MakeViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * 任务状态: "submit" / "processing" / "succeed" / "failed"，积分不足时为 "insufficient"
     */
    var state by mutableStateOf("")
        private set

    var taskId by mutableStateOf("")
        private set

    var imageUrl by mutableStateOf("")
        private set

    /**
     * Submits App.selectImageBitmap (JPEG, base64 in the form field "image") with the template,
     * then follows the task once a second until it succeeds or fails.
     */
    fun make(templateId: Int) {
        // Cleared first, so a new run never shows an earlier task's id or picture.
        taskId = ""
        imageUrl = ""
        val bitmap = (application as App).selectImageBitmap
        // Without a selected picture nothing is sent, and state goes straight to failed.
        if (bitmap == null) {
            state = "failed"
            return
        }
        state = "submit"
        val out = ByteArrayOutputStream()
        // The photo is compressed as quality-90 JPEG. Base64 with NO_WRAP keeps the form value
        // free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        val hashMap = HashMap<String, String>()
        hashMap["soft"] = GooglePlayUtil.getSoftName(application)
        hashMap["jwt"] = GooglePlayDataUtil.getJWT(application)
        hashMap["template_id"] = templateId.toString()
        hashMap["image"] = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        GooglePlayHttpUtil.getInstance().post(
            "https://api.pointsvc.example/api/client/task/submit",
            hashMap,
            object : OnHttpCallBackListener {
                override fun onComplete(json: String) {
                    val jsonObject = JSONObject(json)
                    when (jsonObject.getInt("code")) {
                        200 -> {
                            // Kept for pollTask, which reads it in every status request.
                            taskId = jsonObject.getJSONObject("data").getString("task_id")
                            pollTask()
                        }
                        // Too few points: MakeActivity offers Buy Points for this state.
                        402 -> state = "insufficient"
                        else -> state = "failed"
                    }
                }

                override fun onError(error: String) {
                    state = "failed"
                }
            })
    }

    private fun pollTask() {
        viewModelScope.launch(Dispatchers.IO) {
            // Waits one second before each status request, including the first.
            delay(1000)
            val jwt = GooglePlayDataUtil.getJWT(application)
            val url = "https://api.pointsvc.example/api/client/task/info?jwt=$jwt&task_id=$taskId"
            GooglePlayHttpUtil.getInstance().get(url, object : OnHttpCallBackListener {
                override fun onComplete(json: String) {
                    val jsonObject = JSONObject(json)
                    // A non-200 code ends polling with failed, the same as a network error.
                    if (jsonObject.getInt("code") != 200) {
                        state = "failed"
                        return
                    }
                    val task = GooglePlayGsonUtils.fromJson(
                        jsonObject.getString("data"), TaskBean.TaskDataBean::class.java
                    )
                    // For succeed, the result URL is stored, or "" when the result is missing, and
                    // polling stops. For failed, polling stops. Any other status keeps polling.
                    when (task.task_status) {
                        "succeed" -> {
                            imageUrl = task.task_result?.image_url ?: ""
                            state = "succeed"
                        }
                        "failed" -> state = "failed"
                        else -> {
                            // Only "submit" is passed through as is; every other unfinished status
                            // is shown as processing.
                            state = if (task.task_status == "submit") "submit" else "processing"
                            // Each answer schedules at most one further request, so one submitted
                            // task yields a single chain of polls.
                            pollTask()
                        }
                    }
                }

                override fun onError(error: String) {
                    state = "failed"
                }
            })
        }
    }
}
