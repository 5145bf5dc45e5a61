/*
 * Provides a generic activity base that builds a view binding from a supplied inflate function,
 * draws content under a transparent status bar and leaves setup to subclasses. onCreate runs in a
 * fixed order: inflate, set window flags, set content, store the context, then call initView and
 * initListener, so both hooks can use viewBinding. One lazily built loading dialog is shared by
 * the show and dismiss calls and is closed again in onDestroy.
 */
package com.elrevan.googleplay.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.elrevan.googleplay.R
import com.elrevan.googleplay.dialog.LoadingDialog

abstract class BaseActivity<T : ViewBinding>(val inflater: (LayoutInflater) -> T) : AppCompatActivity() {

    lateinit var viewBinding: T
    lateinit var mContext: Context
    private var loadingDialog: LoadingDialog? = null
    private var messageText: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewBinding must be assigned here, before setContentView reads its root and before the
        // subclass hooks run.
        viewBinding = inflater(layoutInflater)
        setTranslucentStatus(true)
        setContentView(viewBinding.root)
        mContext = this
        initView()
        initListener()
    }

    protected abstract fun initView()
    protected abstract fun initListener()

    fun showLoadingDialog(context: Activity?, message: String?) {
        try {
            // The dialog and its message view are built only once, so the context passed on the
            // first call is the one kept; later calls only update the text.
            if (loadingDialog == null) {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.gg_dialog_loading, null)
                loadingDialog = LoadingDialog(context, view, R.style.MyDialog)
                loadingDialog?.setCanceledOnTouchOutside(false)
                messageText = view.findViewById(R.id.message)
            }
            messageText?.text = message
            // A dialog that is already visible is not shown again, so repeated calls just change
            // its message.
            if (!loadingDialog?.isShowing!!) loadingDialog?.show()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // A dialog still showing would leak its window past the activity.
        dismissLoadingDialog()
        super.onDestroy()
    }

    /**
     * Does nothing when no dialog was ever created or when it is already hidden.
     */
    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        }
    }


    /**
     * 状态栏透明，使全屏
     *
     * @param on true 时保持布局稳定，false 时使用浅色状态栏（深色图标）
     */
    protected fun setTranslucentStatus(on: Boolean) {
        val win: Window = window
        // Clearing the translucent flag and adding the bar-background flag lets statusBarColor
        // take effect, and here it is set to transparent over full-screen content.
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (on) {
            win.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            win.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        win.statusBarColor = Color.TRANSPARENT
    }
}
