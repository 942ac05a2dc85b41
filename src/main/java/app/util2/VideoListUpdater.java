/*
 * Applies a file operation to in-memory video lists, then notifies a listener read once from the
 * VideoLibrary config at class load. Type 1 copies title, display name and path from FileBeans,
 * matched by id, into both lists. Types 0, 2 and 3 remove from dataList every entry that matches
 * an operated video, by id or by path. Both lists are changed in place, the listener receives
 * copies of them, and any exception is printed and swallowed. The method always returns the
 * operateVideos list it was given.
 */
package app.util2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenvaro.video.videoutils.bean.FileBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import model.Video;

import videolib.VideoLibrary;
import videolib.VideoLibraryConfig;
import videolib.VideoListListener;

public final class VideoListUpdater {

    public static final VideoListUpdater INSTANCE = new VideoListUpdater();

    @Nullable
    private static VideoListListener listener;

    static {
        VideoLibraryConfig config = VideoLibrary.getConfig();
        listener = config != null ? config.getVideoListListener() : null;
    }

    private VideoListUpdater() {
    }

    /**
     * This is the Kotlin default-argument bridge: bit 16 replaces fileBeans with an empty list,
     * and bit 32 sets the path flag to false.
     */
    public static List filterVideoList$default(VideoListUpdater updater, Context context, int listType, List operateVideos, List dataList, List fileBeans, boolean useDiffWithPathInstead, int omittedMask, Object unused) {
        if ((omittedMask & 16) != 0) {
            fileBeans = new ArrayList();
        }
        if ((omittedMask & 32) != 0) {
            useDiffWithPathInstead = false;
        }
        return updater.filterVideoList(context, listType, operateVideos, dataList, fileBeans, useDiffWithPathInstead);
    }


    public final List<Video> filterVideoList(
            Context context,
            int listType,
            List<Video> operateVideos,
            List<Video> dataList,
            List<FileBean> fileBeans,
            boolean useDiffWithPathInstead
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(operateVideos, "operateVideos");
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        Intrinsics.checkNotNullParameter(fileBeans, "fileBeans");

        try {
            if (listType == 1) {
                // 1重命名或修改路径
                for (Video video : dataList) {
                    // The nested loops cost list size times fileBeans size, and if several
                    // FileBeans share an id the last one wins.
                    for (FileBean fileBean : fileBeans) {
                        if (fileBean.getId() == video.getId()) {
                            video.setTitle(fileBean.getTitle());
                            video.setDisplayName(fileBean.getDisplayName());
                            video.setPath(fileBean.getPath());
                        }
                    }
                }

                for (Video video : operateVideos) {
                    for (FileBean fileBean : fileBeans) {
                        if (fileBean.getId() == video.getId()) {
                            video.setTitle(fileBean.getTitle());
                            video.setDisplayName(fileBean.getDisplayName());
                            video.setPath(fileBean.getPath());
                        }
                    }
                }
            } else if (listType == 0 || listType == 2 || listType == 3) {
                Iterator<Video> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    Video video = iterator.next();
                    // The inner loop stops at the first match, so each entry is removed once.
                    for (Video target : operateVideos) {
                        if (useDiffWithPathInstead) {
                            // Path mode uses null-safe equality, so two null paths count as a
                            // match.
                            if (Intrinsics.areEqual(video.getPath(), target.getPath())) {
                                // Removing through the iterator lets dataList shrink during the
                                // walk without ConcurrentModificationException.
                                iterator.remove();
                                break;
                            }
                        } else {
                            if (video.getId() == target.getId()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }

            VideoListListener videoListListener = listener;
            if (videoListListener != null) {
                // Copies are passed, so the listener holds a snapshot even if the caller changes
                // the lists afterwards.
                videoListListener.onVideoListUpdated(context, listType, CollectionsKt.toList(operateVideos), CollectionsKt.toList(dataList));
            }

        } catch (Exception e) {
            // Any failure, including one thrown by the listener, is only printed, and callers
            // still get operateVideos back, possibly partly updated.
            e.printStackTrace();
        }

        return operateVideos;
    }
}
