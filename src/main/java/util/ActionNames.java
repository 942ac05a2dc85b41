package util;

/** Broadcast actions and settings keys shared by the music screens. */
public final class ActionNames {
    public static final String ACTION_REFRESH = "fenvaro.music.equalizer.visualizer.refresh_list";
    public static final String ACTION_SUFFIX = ".artwork_update";

    private ActionNames() {
    }

    /** Settings key under which artwork chosen for a source index is stored. */
    public static String getKey(int index) {
        // One key per source index: index 3 gives "artwork_3". putArtwork then appends the track
        // id.
        return "artwork_" + index;
    }

    /** Broadcast sent when artwork for a source index changes. */
    public static String getAction(int index) {
        // The action leaves index out, so every source index shares one broadcast action.
        return AppUtils.getContext().getPackageName() + ACTION_SUFFIX;
    }
}
