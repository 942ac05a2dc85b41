package com.fenvaro.video.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvaro.video.mediadiscoverer.utils.FileUtils;

import java.io.File;
import java.util.List;

//针对sd卡授权
public class SAFUtils {

    /**
     * Builds the external storage tree URI for the volume holding the file; an empty volume id
     * falls back to the primary volume root.
     */
    @TargetApi(29)
    public static Uri getStorageVolumeUri(Context context, File file) {
        String uuid = FileUtils.getStorageVolume(context, file);
        if (TextUtils.isEmpty(uuid)) {
            return Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        } else {
            // The appended encoded colon makes the URI point at the volume root rather than the
            // bare volume id.
            return Uri.parse(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", uuid).toString()+"%3A");
        }
    }

    /**
     * 申请SDCard读写权限
     *
     * @param file        相关file
     */
    @TargetApi(29)
    public static void requestVolumeRootSAFPermission(Fragment fragment, File file, int requestCode) {
        Context context = fragment.requireContext();
        final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Without the storage service no intent can be built, so nothing is requested.
        if (sm == null) return;
        StorageVolume volume = null;
        String uuid = FileUtils.getStorageVolume(context, file);
        // Volumes are matched by id; "primary" goes straight to the primary volume.
        if (!TextUtils.equals(uuid, "primary")) {
            List<StorageVolume> volumeList = sm.getStorageVolumes();
            for (StorageVolume sv : volumeList) {
                if (TextUtils.equals(sv.getUuid(), uuid)) {
                    volume = sv;
                    break;
                }
            }
        } else {
            volume = sm.getPrimaryStorageVolume();
        }
        Intent intent;
        // An unmatched id falls back to the primary volume picker instead of failing.
        if (volume == null) {
            intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
        } else {
            intent = volume.createOpenDocumentTreeIntent();
        }

        // Persistable read and write flags let the granted tree be kept after restart.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 申请SDCard读写权限
     *
     * @param file        相关file
     */
    @TargetApi(29)
    public static void requestVolumeRootSAFPermission(Activity activity, File file, int requestCode) {
        final StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) return;
        StorageVolume volume = null;
        String uuid = FileUtils.getStorageVolume(activity, file);
        if (!TextUtils.equals(uuid, "primary")) {
            List<StorageVolume> volumeList = sm.getStorageVolumes();
            for (StorageVolume sv : volumeList) {
                if (TextUtils.equals(sv.getUuid(), uuid)) {
                    volume = sv;
                    break;
                }
            }
        } else {
            volume = sm.getPrimaryStorageVolume();
        }
        Intent intent;
        if (volume == null) {
            intent = sm.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
        } else {
            intent = volume.createOpenDocumentTreeIntent();
        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        activity.startActivityForResult(intent, requestCode);
    }

}
