/*
 * On each load call, hands index 0 and the first string of the array video_function_tabs to the
 * listener; create is the only way to build one. An empty array makes load throw.
 */
package util

import android.app.Activity
import functions.FunctionTabSource
import res.R

class FunctionTabLoader private constructor(
    private val activity: Activity,
    private val listener: FunctionTabSource.Listener
) : FunctionTabSource {

    override fun load() {
        listener.onFunctionSelected(0, activity.resources.getStringArray(R.array.video_function_tabs)[0])
    }

    companion object {
        fun create(activity: Activity, listener: FunctionTabSource.Listener): FunctionTabSource =
            FunctionTabLoader(activity, listener)
    }
}
