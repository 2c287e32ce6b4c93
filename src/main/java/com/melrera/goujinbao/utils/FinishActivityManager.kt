package com.melrera.goujinbao.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Keeps the screens that are alive (BaseActivity adds each one in onCreate and removes it in
 * onDestroy), so a screen can close another by its class. Held weakly, so a screen that was never
 * destroyed is not kept in memory by this list.
 */
class FinishActivityManager private constructor() {

    private val activityList: MutableList<WeakReference<Activity>> = ArrayList()

    fun addActivity(activity: Activity) {
        activityList.add(WeakReference(activity))
    }

    fun removeActivity(activity: Activity) {
        activityList.removeAll { it.get() == null || it.get() === activity }
    }

    /**
     * Finishes every live instance of cls. Nothing happens when none is open.
     */
    fun finishActivity(cls: Class<*>) {
        // A copy, since finishing may come back through removeActivity.
        for (ref in ArrayList(activityList)) {
            val activity = ref.get() ?: continue
            if (activity.javaClass == cls && !activity.isFinishing) {
                activity.finish()
            }
        }
    }

    companion object {
        private val manager = FinishActivityManager()

        @JvmStatic
        fun getManager(): FinishActivityManager = manager
    }
}
