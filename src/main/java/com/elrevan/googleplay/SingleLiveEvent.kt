/*
 * A LiveData that delivers each setValue at most once. setValue raises a shared pending flag, and
 * each wrapped observer must clear that flag atomically before it forwards the value. When there
 * are several observers, only the first one to run receives a given value.
 */
package com.elrevan.googleplay

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 描述: 每次setValue后只回调一次的LiveData。
 **/
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, { t ->
            if (pending.compareAndSet(true, false)) { //最初为false ，手动设置为false后就不在回调 changed()
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        // The flag is raised before super.setValue, because the superclass dispatches to the
        // wrapped observers during that call.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * This sends null as a bare signal through setValue, so observers have to accept a null value.
     */
    fun call() {
        this.value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
