/*
 * Switches one container between the folder and video fragments using a single transaction. For
 * tab 1, the video fragment found by tag is passed to n. The folder fragment is then built and
 * passed to c if the tag lookup finds none, or passed to v if it exists. Any other tab does the
 * mirror image, and a new video fragment receives the given callback. Fragments are located only
 * by their companion tags, and the transaction ends with h.
 */
package app.util2;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.videolibrary.ui.folder.FolderFragment;

import kotlin.jvm.internal.Intrinsics;

import video.VideoFragment;

import videocallback.VideoFragmentCallback;

public abstract class FragmentSwitchKt {
    public static final void switchFragment(
            @NonNull FragmentManager fragmentManager,
            @IdRes int containerId,
            int tabIndex,
            @NonNull VideoFragmentCallback callback
    ) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "beginTransaction(...)");

        // Only 1 selects the folder branch; 0 and every other value fall through to the video
        // branch.
        if (tabIndex == 1) {
            // 切换到文件夹
            Fragment videoFragment = fragmentManager.findFragmentByTag(VideoFragment.Companion.getFragmentTag());
            if (videoFragment != null) {
                transaction.n(videoFragment);
            }

            FolderFragment.Companion companion = FolderFragment.Companion;

            Fragment fragment = fragmentManager.findFragmentByTag(companion.getFragmentTag());
            if (fragment == null) {
                // On first visit the new fragment is given containerId and its tag, so later
                // switches find it by tag instead of building another.
                transaction.c(containerId, new FolderFragment(), companion.getFragmentTag());
            } else {
                transaction.v(fragment);
            }

        } else {
            Fragment folderFragment = fragmentManager.findFragmentByTag(FolderFragment.Companion.getFragmentTag());
            if (folderFragment != null) {
                transaction.n(folderFragment);
            }

            VideoFragment.Companion companion2 = VideoFragment.Companion;

            Fragment fragment = fragmentManager.findFragmentByTag(companion2.getFragmentTag());
            if (fragment == null) {
                // In Kotlin's default-argument bridge, mask 3 leaves the first two arguments at
                // their defaults, so only the callback is supplied.
                transaction.c(containerId, VideoFragment.Companion.newInstance$default(companion2, null, 0, callback, 3, null), companion2.getFragmentTag());
            } else {
                transaction.v(fragment);
            }
        }

        transaction.h();
    }
}
