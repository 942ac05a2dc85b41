package res

/** Colour ids the code names by role. */
object ThemeColors {
    /**
     * A colour resource id, not a colour value.
     */
    @JvmField val surfaceColor = R.color.video_surface
}
