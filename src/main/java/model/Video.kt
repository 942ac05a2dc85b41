/*
 * Lets a video row travel between components inside an Intent or Bundle. It writes its fields to a
 * Parcel and reads them back in the same order.
 */
package model

import android.os.Parcel
import android.os.Parcelable

/** A video row of the media store, as the video library and its sheets show it; the duration is in seconds. */
data class Video(
    var id: Long = 0,
    var name: String = "",
    var title: String = "",
    var displayName: String = "",
    var path: String = "",
    var uri: String = "",
    var thumbnail: String = "",
    var duration: Int = 0,
    var locked: Boolean = false,
    var selected: Boolean = false
) : Parcelable {

    /**
     * Field order here must match the reads in createFromParcel exactly; booleans go as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(displayName)
        parcel.writeString(path)
        parcel.writeString(uri)
        parcel.writeString(thumbnail)
        parcel.writeInt(duration)
        parcel.writeInt(if (locked) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Android finds the creator through a static field named CREATOR, which this named companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<Video> {
        /**
         * A null string read back becomes an empty string, matching the defaults.
         */
        override fun createFromParcel(parcel: Parcel) = Video(
            parcel.readLong(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readInt(),
            parcel.readInt() == 1, parcel.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<Video>(size)
    }
}
