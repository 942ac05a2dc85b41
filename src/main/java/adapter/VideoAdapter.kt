/*
 * Shows each Video as one TextView row with its name, activated when the video is selected, and
 * passes taps and long presses to one registered listener. Submitted lists are diffed with DIFF,
 * which matches rows by id.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.Video
import res.R

/** Rows of videos by name; a selected video is shown activated. */
class VideoAdapter(private val context: Context) : ListAdapter<Video, VideoAdapter.Holder>(DIFF) {
    /**
     * Null until setOnItemClickListener is called; the safe calls drop clicks until then.
     */
    private var listener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(view: android.view.View, video: Video, layoutPosition: Int)
        fun onClick(video: Video, layoutPosition: Int)
        fun onLongClick()
        fun onLongClick(video: Video, layoutPosition: Int) = onLongClick()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val video = getItem(position)
        holder.text.text = video.name
        holder.text.isActivated = video.selected
        /**
         * The item is fetched again at click time by bindingAdapterPosition, because the position
         * bound here goes stale once rows move.
         */
        holder.text.setOnClickListener { listener?.onClick(getItem(holder.bindingAdapterPosition), holder.layoutPosition) }
        /**
         * Returning true consumes the long press, so no click follows it.
         */
        holder.text.setOnLongClickListener { listener?.onLongClick(getItem(holder.bindingAdapterPosition), holder.layoutPosition); true }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Video>() {
            override fun areItemsTheSame(oldItem: Video, newItem: Video) = oldItem.id == newItem.id
            // Only name and selected are compared, the two things a row shows.
            override fun areContentsTheSame(oldItem: Video, newItem: Video) = oldItem.name == newItem.name && oldItem.selected == newItem.selected
        }
    }
}
