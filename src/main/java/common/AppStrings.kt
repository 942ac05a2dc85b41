package common

import res.R

/** String resource ids the code names by role. */
object AppStrings {
    @JvmField val share = R.string.video_share
    @JvmField val progressPlaceholder = R.string.video_progress_placeholder
}
