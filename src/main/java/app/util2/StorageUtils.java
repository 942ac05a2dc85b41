/*
 * Singleton that reports the free bytes on the data partition as available block count times block
 * size.
 */
package app.util2;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {

    public static final StorageUtils INSTANCE = new StorageUtils();

    private StorageUtils() {
    }

    /**
     * 获取剩余存储空间大小
     */
    public long getAvailableStorage() {
        // 计算可用空间
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        // Both values are long, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 without int
        // overflow.
        return availableBlocks * blockSize;
    }
}
