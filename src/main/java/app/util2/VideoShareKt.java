/*
 * Builds a multi-item share intent from the videos' URI strings and launches it through the system
 * chooser, titled with the share string.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import model.Video;

import common.AppStrings;

public abstract class VideoShareKt {
    public static final void shareVideos(
            Context context,
            List<Video> videoList
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(videoList, "videoList");

        List<Uri> uris = new ArrayList<>();
        for (Video video : videoList) {
            // Uri.parse does not validate, so a malformed string still yields a Uri, and that Uri
            // is attached.
            Uri uri = Uri.parse(video.getUri());
            Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
            uris.add(uri);
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        // The generic video type admits any video-capable target; an empty list still opens the
        // chooser, with no streams.
        intent.setType("video/*");

        context.startActivity(Intent.createChooser(intent, context.getString(AppStrings.share)));
    }
}
