/*
 * Carries one file's id, path, URI, names and two flags, and can be passed between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and Creator must read them back in
 * exactly that order.
 */
package com.fenvaro.video.videoutils.bean

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * 类描述： 文件 Bean
 */
class FileBean(
    var id: Long = 0,
    var path: String = "", //可能为空
    var uri: Uri? = null,
    var title: String = "",
    var thumbnail: String = "",
    var displayName: String = "",
    var isSdCardPath: Boolean = false,
    var isSelfFile: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(path)
        parcel.writeParcelable(uri, flags)
        parcel.writeString(title)
        parcel.writeString(thumbnail)
        parcel.writeString(displayName)
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        parcel.writeInt(if (isSdCardPath) 1 else 0)
        parcel.writeInt(if (isSelfFile) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<FileBean> {
        override fun createFromParcel(parcel: Parcel): FileBean {
            // The !! reads rely on every string having been written non-null, which the non-null
            // String properties keep true.
            return FileBean(
                id = parcel.readLong(),
                path = parcel.readString()!!,
                uri = parcel.readParcelable(FileBean::class.java.classLoader),
                title = parcel.readString()!!,
                thumbnail = parcel.readString()!!,
                displayName = parcel.readString()!!,
                isSdCardPath = parcel.readInt() != 0,
                isSelfFile = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<FileBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileBean> = Creator()
    }
}
