package app.util

import android.util.Log

/** Stand-in for the analytics service: there is none here, so each event is only logged. */
class Analytics private constructor() {

    fun track(type: EventType) {
        // Logged at info level under the tag Analytics, with only the event's name.
        Log.i("Analytics", type.name)
    }

    companion object {
        private val instance = Analytics()

        fun getInstance() = instance
    }
}

enum class EventType { Edit, Import, SearchOnWeb }
