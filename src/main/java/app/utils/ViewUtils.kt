package app.utils

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide

/** Sets the text colour from a colour resource. */
fun setTextColorRes(context: Context, textView: TextView, colorRes: Int) {
    textView.setTextColor(ContextCompat.getColor(context, colorRes))
}

/** Whether a duration in seconds needs an hours field. */
fun needsHours(seconds: Int) = seconds >= 3600

/** A duration in seconds as m:ss, or h:mm:ss with hours. */
fun formatDuration(seconds: Int, withHours: Boolean): String {
    // 3725 s gives 1:02:05 with hours and 62:05 without, since the minutes then do not wrap.
    return if (withHours) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    else "%d:%02d".format(seconds / 60, seconds % 60)
}

/** Loads a picture by uri or path into the view. */
fun load(context: Context, imageView: ImageView, url: String) {
    // Glide ties the request to the context's lifecycle and replaces any earlier load into this
    // view.
    Glide.with(context).load(url).into(imageView)
}
