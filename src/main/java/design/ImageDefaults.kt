package design

import res.R

/** Image ids shown while a picture loads or when it fails. */
object ImageDefaults {
    @JvmField val placeholder = R.drawable.video_placeholder
}
