/*
 * Shows a caller-supplied view as a dialog in the given theme, with the window stretched to full
 * width, sized to its content in height, and centered on screen.
 */
package com.elrevan.googleplay.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager

class LoadingDialog : Dialog {

    /**
     * Passes the companion's default sizes on to the full constructor.
     */
    constructor(context: Context?, view: View?, style: Int) : this(context, default_width,
        default_height,
        view,
        style)

    /**
     * A null context or view throws here, because both are forced non-null with !!.
     */
    constructor(context: Context?, width: Int, height: Int, view: View?, style: Int) : super(context!!,
        style) {
        setContentView(view!!)
        val window = window
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        // Setting the attributes back on the window is what applies the changed layout values.
        window.attributes = lp
    }


    companion object {

        private const val default_width = 160          //默认宽度

        private const val default_height = 120             //默认高度
    }
}
