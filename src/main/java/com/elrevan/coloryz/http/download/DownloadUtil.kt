/*
 * Downloads a URL to a path with OkHttp and reports progress, success and failure to an optional
 * listener. startDownload returns at once when the target exists. Otherwise it enqueues an
 * asynchronous call and streams the body into a temporary file beside the target. The target path
 * only appears once the streams are closed and the rename succeeds. Any IOException goes through
 * the one onFailure path: a non-success HTTP code, a read or write error, or a failed rename.
 */
package com.elrevan.coloryz.http.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Writes url to path through a temporary file in the same folder, renamed when complete.
 * Listener calls arrive on the main thread.
 */
object DownloadUtil {

    interface DownloadListener {
        fun onSuccess(filePath: String)

        fun onLoading(progress: Int)

        fun onFailure(msg: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startDownload(context: Context, url: String, path: String, listener: DownloadListener?) {
        val file = File(path)
        // 已下载
        if (file.exists()) {
            // An existing file counts as already downloaded, with no size or content check. No
            // request is made, and onSuccess is called directly rather than through mainHandler.
            listener?.onSuccess(path)
            return
        }
        val request = Request.Builder().url(GooglePlayHttpUtil.resolve(url)).build()
        GooglePlayHttpUtil.getInstance().client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { listener?.onFailure(e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                var tmp: File? = null
                try {
                    response.use {
                        // Non-2xx responses become an IOException such as "HTTP 404", which the
                        // catch below sends to the listener.
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        val body = it.body!!
                        val total = body.contentLength()
                        file.parentFile?.mkdirs()
                        // The temp file sits in the same folder, so renameTo stays within one file
                        // system. Its name is the target name plus generated digits and ".tmp".
                        tmp = File.createTempFile(file.name, ".tmp", file.parentFile)
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            tmp!!.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n == -1) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    // Whole percentage of the bytes read so far. For example, 50
                                    // of 200 bytes gives 25. When contentLength is unknown (-1) or
                                    // 0, progress stays -1, so it is posted only once.
                                    val progress = if (total > 0) (done * 100 / total).toInt() else -1
                                    // Posts only when the percentage changes, so a known length
                                    // gives at most 101 onLoading calls however many buffers are
                                    // read.
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        mainHandler.post { listener?.onLoading(progress) }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after response.use has closed both streams, so the renamed file is
                    // complete.
                    if (!tmp!!.renameTo(file)) throw IOException("Cannot rename to $path")
                } catch (e: IOException) {
                    // Removes the partial file so a later startDownload does not treat it as
                    // finished.
                    tmp?.delete()
                    // Reuses the callback's own onFailure, so the listener gets e.toString() on
                    // the main thread.
                    return onFailure(call, e)
                }
                mainHandler.post { listener?.onSuccess(path) }
            }
        })
    }
}
