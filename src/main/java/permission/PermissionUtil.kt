package permission

import android.Manifest
import android.content.Context
import android.os.Build
import com.fenvaro.video.utils.PermissionUtils

object PermissionUtil {
    /** The permissions that open the device's videos on this API level. */
    fun mediaPermissions(): Array<String> = when {
        // From UPSIDE_DOWN_CAKE the user may grant access to chosen videos only, so the partial
        // permission is asked for as well. The full video permission stays first.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        // Before TIRAMISU, the general storage read permission covers videos.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Full access to the videos. */
    fun hasMedia(context: Context) = PermissionUtils.isPermissionsGranted(context, mediaPermissions()[0])
}
