/*
 * Displays a caller-supplied mutable list of TrackItem rows with a title, an artist and a cover
 * image, and replaces its contents through setMusicList. Each bind asks PlaylistRepository for a
 * cover URI built from the track's coverPath and albumId, then hands that URI to ImageLoader
 * together with the row's image view.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.TrackItem
import res.R
import util.ImageLoader
import util.PlaylistRepository

/**
 * 音乐列表适配器，用于在RecyclerView中显示音乐列表
 */
class MusicAdapter(private val musicList: MutableList<TrackItem>) :
    RecyclerView.Adapter<MusicAdapter.MusicHolder>() {

    /**
     * Holds the three views bound for each row, which are looked up once when the holder is
     * created.
     */
    inner class MusicHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = rootView.findViewById(R.id.G)
        
        val artistView: TextView = rootView.findViewById(R.id.F)
        
        val coverView: ImageView = rootView.findViewById(R.id.L)
    }

    fun bindItem(holder: MusicHolder, position: Int) {
        holder.titleView.text = musicList[position].title
        holder.artistView.text = musicList[position].artist
        // 加载专辑封面
        ImageLoader.load(
            holder.titleView.context,
            PlaylistRepository.coverUri(
                holder.titleView.context,
                musicList[position].coverPath,
                musicList[position].albumId,
                0
            ),
            R.drawable.b,
             holder.coverView
        )
    }
    override fun onBindViewHolder(holder: MusicHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicHolder {
        return MusicHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.o, parent, false)
        )
    }

    /**
     * Clears and refills the existing list rather than swapping the reference. For example, 4 old
     * and 7 new tracks mark rows 0–3 changed and insert 3 rows at position 4, while 7 old and 4
     * new tracks mark rows 0–3 changed and remove 3 rows from position 4.
     */
    fun setMusicList(list: List<TrackItem>) {
        val oldSize = musicList.size
        musicList.clear()
        musicList.addAll(list)
        notifyItemRangeChanged(0, minOf(oldSize, musicList.size))
        if (musicList.size > oldSize) notifyItemRangeInserted(oldSize, musicList.size - oldSize)
        else notifyItemRangeRemoved(musicList.size, oldSize - musicList.size)
    }

    override fun getItemCount(): Int {
        return musicList.size
    }
}
