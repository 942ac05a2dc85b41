/*
 * Plays the sound of the current video from PlayerHelper's shared list in a foreground service and
 * keeps a media notification in step with it. Every track change goes through play(), which
 * replaces the MediaPlayer, marks the helper as playing and rebuilds the notification. The
 * notification buttons send broadcasts limited to this package, and the public notification
 * methods act on them through the static instance. PlayerHelper holds the list, the play position
 * and the playing flag, so the service and the rest of the app read the same state. The instance
 * is set in onCreate and cleared in onDestroy.
 */
package com.fenvaro.video.videoplayercore.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import model.Video

/**
 * Plays the sound of PlayerHelper's playlist in the background (audio play) and shows a notification
 * whose buttons reach NotificationReceiver.
 */
class AudioPlayService : Service() {
    /**
     * Holds at most one player; it is released before it is replaced and when the service exits.
     */
    private var player: MediaPlayer? = null
    /**
     * Looked up again on each access rather than stored.
     */
    private val helper get() = PlayerHelper.getInstance(this)

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        helper.isAudioPlay(true)
        play()
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.release()
        player = null
        instance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun play() {
        // With no current video, nothing is played and no notification is posted.
        val video = helper.getVideo() ?: return
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(video.path)
            // at the list's end playback stops as ended
            setOnCompletionListener { if (helper.playPosition < helper.videoList.size - 1) notificationNext() else notificationPause() }
            // prepare() is synchronous, so play() returns only once the source is ready and
            // playing.
            prepare()
            start()
        }
        helper.playing = true
        notificationChangeMedia()
    }

    fun notificationPrev() {
        // At the first item, Previous does nothing.
        if (helper.playPosition > 0) {
            helper.playPosition--
            play()
        }
    }

    fun notificationNext() {
        // At the last item, Next does nothing.
        if (helper.playPosition < helper.videoList.size - 1) {
            helper.playPosition++
            play()
        }
    }

    fun notificationStartOrResume() {
        // With no player, for example after an exit, playback restarts from the helper's current
        // position.
        val current = player ?: return play()
        current.start()
        helper.playing = true
        notificationChangeMedia()
    }

    fun notificationPause() {
        player?.pause()
        helper.playing = false
        notificationChangeMedia()
    }

    /** Opens the app. */
    fun notificationClick() {
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Shows the playing video in the notification. */
    fun notificationChangeMedia() {
        val manager = getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists changes nothing, so this call can repeat on every
        // update.
        manager?.createNotificationChannel(NotificationChannel(CHANNEL, "Audio play", NotificationManager.IMPORTANCE_LOW))
        // Each button's request code comes from its name's hash, so each action gets its own
        // PendingIntent.
        fun action(title: String, name: String) = Notification.Action.Builder(null, title, PendingIntent.getBroadcast(
            this, name.hashCode(), Intent("com.fenvaro.videoconfig.$name").setPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE)).build()
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(helper.getVideo()?.title)
            .setContentIntent(PendingIntent.getBroadcast(this, 0, Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION")
                .setPackage(packageName), PendingIntent.FLAG_IMMUTABLE))
            .addAction(action("Previous", "CLICK_NOTIFICATION_PREV"))
            .addAction(if (helper.isPlaying()) action("Pause", "CLICK_NOTIFICATION_PAUSE")
                else action("Play", "CLICK_NOTIFICATION_START_OR_RESUME"))
            .addAction(action("Next", "CLICK_NOTIFICATION_NEXT"))
            .addAction(action("Close", "MSG_EXIT_NOTIFICATION"))
            .build()
        // Posting again with the same id replaces the notification in place.
        startForeground(NOTIFICATION_ID, notification)
    }

    /** Stops playing and removes the notification. */
    fun notificationExit() {
        player?.release()
        player = null
        helper.playing = false
        // Removes the notification together with the foreground state, then stops the service.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /** Leaves audio play. */
    fun onExitAudioPlay() {
        helper.isAudioPlay(false)
        notificationExit()
    }

    /** A renamed video keeps playing under its new name. */
    fun onAudioReTitle(video: Video?, name: String?) {
        if (video == null || name == null) return
        // Every entry with the video's id is renamed, then the notification shows the new title.
        helper.videoList.filter { it.id == video.id }.forEach {
            it.name = name
            it.title = name
        }
        notificationChangeMedia()
    }

    companion object {
        private const val CHANNEL = "video_audio_play"
        private const val NOTIFICATION_ID = 0x7f0a
        /**
         * Non-null only between onCreate and onDestroy.
         */
        private var instance: AudioPlayService? = null

        @JvmStatic
        fun getInstance() = instance
    }
}
