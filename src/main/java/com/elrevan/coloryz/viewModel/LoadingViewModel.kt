package com.elrevan.coloryz.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.elrevan.googleplay.GooglePlayDataUtil

class LoadingViewModel(private val application: Application) : AndroidViewModel(application) {

    /**
     * Refreshes the stored VIP state in the background when an account exists, so the start
     * screen's VIP check sees the server's answer; a first run (no jwt yet) requests nothing.
     */
    fun reLoadData() {
        if (GooglePlayDataUtil.getJWT(application).isNotEmpty()) {
            // The callback is empty because requestVipInfo saves its answer itself. A failed
            // request is ignored.
            requestVipInfo(application) {}
        }
    }
}
