package notification

import android.content.Context
import android.content.Intent

/** Where a host app hands in its handler for a click on the video player's notification. */
object NotificationHandlerRegistry {
    private var provider: Provider? = null

    /**
     * Passing null clears the provider, and the last call wins.
     */
    fun register(provider: Provider?) {
        this.provider = provider
    }

    /**
     * Returns null until a host registers a provider.
     */
    fun getProvider() = provider

    interface Provider {
        fun getClickHandler(): ClickHandler?
    }

    interface ClickHandler {
        /** True when the click was handled and the player need not open. */
        fun onNotificationClick(context: Context, intent: Intent): Boolean
    }
}
