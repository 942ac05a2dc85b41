/*
 * Routes broadcast actions from the playback notification and the player to whichever
 * AudioPlayService instance is currently running. Each action maps to one service call, and when
 * getInstance returns null the safe call turns the broadcast into a no-op. A null intent is
 * ignored entirely. The plain notification click goes first to a registered click handler, and it
 * reaches the service only if that handler is missing or does not consume it. Rename forwards the
 * "name" and "video" extras.
 */
package com.fenvaro.video.videoplayercore.receiver

import notification.NotificationHandlerRegistry
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import model.Video

class NotificationReceiver : BroadcastReceiver() {
    private var TAG = "NotificationReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            Log.d(TAG, "onReceive: it.action=${it.action}   context=$context")
            // Action strings are matched exactly, so any unlisted action falls through and is
            // silently ignored.
            when (it.action) {
                "com.fenvaro.videoconfig.CLICK_NOTIFICATION_PREV" -> {//上一首
                    AudioPlayService.getInstance()?.notificationPrev()
                }
                "com.fenvaro.videoconfig.CLICK_NOTIFICATION_NEXT" -> {//下一首
                    AudioPlayService.getInstance()?.notificationNext()
                }
                "com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME" -> {
                    AudioPlayService.getInstance()?.notificationStartOrResume()
                }
                "com.fenvaro.videoconfig.CLICK_NOTIFICATION_PAUSE" -> {
                    AudioPlayService.getInstance()?.notificationPause()
                }
                "com.fenvaro.videoconfig.CLICK_NOTIFICATION" -> {
                    // Without a context the click is dropped altogether, so neither the handler
                    // nor the service sees it.
                    if (context != null) {
                        // A registered click handler may consume the click before the service does
                        val handled = NotificationHandlerRegistry.getProvider()?.getClickHandler()
                            ?.onNotificationClick(context, it) ?: false
                        // handled is false when there is no provider, the provider has no click
                        // handler, or the handler returns false.
                        if (!handled) {
                            AudioPlayService.getInstance()?.notificationClick()
                        }
                    }
                }
                "com.fenvaro.videoconfig.MSG_PLAYER_START" -> {//播放正式开始时
                    AudioPlayService.getInstance()?.notificationChangeMedia()
                }
                "com.fenvaro.videoconfig.MSG_EXIT_NOTIFICATION" -> {//关闭通知栏做的处理
                    AudioPlayService.getInstance()?.notificationExit()
                }
                "com.fenvaro.videoconfig.MSG_EXIT_AUDIO_PLAY" -> {
                    AudioPlayService.getInstance()?.onExitAudioPlay()
                }
                "com.fenvaro.videoconfig.MSG_VIDEO_RENAME" -> {//重命名
                    // Either extra may be absent, so both values can be null when they reach
                    // onAudioReTitle.
                    val videoNewName = it.getStringExtra("name")
                    val video = it.getParcelableExtra<Video>("video")
                    AudioPlayService.getInstance()?.onAudioReTitle(video, videoNewName)
                }

            }
        }
    }
}
