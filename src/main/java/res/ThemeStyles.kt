package res

/** Theme ids the code names by role. */
object ThemeStyles {
    /**
     * A style resource id for the video bottom sheet dialog.
     */
    @JvmField val dialogTheme = R.style.VideoBottomSheetDialog
}
