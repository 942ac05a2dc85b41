/*
 * Static helpers for video playback: stopping background or floating-window play by broadcast,
 * building package-scoped action names, flagging recently added videos, and checking brand,
 * permissions and night mode. The stop helper reads play state from the shared VideoPlayHelper. If
 * the broadcast action fields are still empty on first use, it fills them in from the package
 * name.
 */
package com.fenvaro.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.fenvaro.video.service.VideoPlaybackService;
import com.fenvaro.video.ui.activity.VideoPlayActivity;
import com.fenvaro.video.ui.widget.player.VideoPlayHelper;

import java.util.Calendar;

public class VideoUtils {

    /**
     * 停止视频播放
     */
    public static void stopVideoPlay(Context context) {
        // Audio play is checked first, so when both states hold only the exit broadcast is sent;
        // when neither holds, nothing is sent.
        if (VideoPlayHelper.getInstance(context.getApplicationContext()).isAudioPlay()) {
            if (TextUtils.isEmpty(VideoPlaybackService.NOTIFY_EXIT)) {
                VideoPlaybackService.NOTIFY_EXIT = context.getPackageName() + ".VIDEO_EXIT";
            }
            context.sendBroadcast(new Intent(VideoPlaybackService.NOTIFY_EXIT));
        } else if (VideoPlayHelper.getInstance(context.getApplicationContext()).isWindowPlay()) {
            if (TextUtils.isEmpty(VideoPlayActivity.ACTION_FLOATING_WINDOW_CLOSE)) {
                VideoPlayActivity.ACTION_FLOATING_WINDOW_CLOSE = context.getPackageName() + ".FLOATING_WINDOW_CLOSE";
            }
            context.sendBroadcast(new Intent(VideoPlayActivity.ACTION_FLOATING_WINDOW_CLOSE));
        }
    }

    public static String getMusicPauseAction(Context context) {
        // The action is scoped by package name, e.g. package a.b gives a.b.VIDEO_MUSIC_PAUSE, so a
        // receiver must build the action the same way.
        return context.getPackageName() + ".VIDEO_MUSIC_PAUSE";
    }

    public static String getMusicStopAction(Context context) {
        return context.getPackageName() + ".VIDEO_MUSIC_STOP";
    }

    public static boolean isVideoRecentAdd(VideoEntity video) {
        Calendar calendar = Calendar.getInstance();
        // Converted to seconds, the unit in which dateModified is compared below.
        long curTime = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        long earliestTime = calendar.getTimeInMillis() / 1000;
        // A video counts as recent only if it was never played, has no saved progress, and was
        // modified strictly within the last seven days. E.g. at now = 1,000,000 s the exclusive
        // window is about 395,200 to 1,000,000 s.
        if (video.getPlayCount() <= 0
                && video.getLastWatchProgress() == 0
                && earliestTime < video.getDateModified()
                && video.getDateModified() < curTime) {
            return true;
        }
        return false;
    }

    /**
     * Only the brand is checked and the match is case sensitive.
     */
    public static boolean isMIUI() {
        String brand = Build.BRAND;
        if ("xiaomi".equals(brand)) {
            return true;
        }
        return false;
    }

    public static boolean isPermissionsGranted(Context context, @NonNull String... permissions) {
        // Unlike PermissionUtils, an empty list returns true here.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDarkTheme(Context context) {
        // Only the night bits of uiMode are compared, so an undefined night mode counts as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==  Configuration.UI_MODE_NIGHT_YES;
    }
}
