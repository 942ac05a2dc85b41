package helper;

import android.os.Environment;

// Where the audio cutter writes its exports; LibraryActivity opens this folder after a cut.
public class CutterInfo {
    /**
     * Computed once, when the class loads. The trailing slash lets a file name be appended
     * directly.
     */
    public static final String outputPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + "/Cutter/";
}
