/*
 * Shows PathItem rows with a title line and a second line chosen by mode: with mode 0 it is the
 * path up to and including its last '/', and otherwise it is the item's name. The item list may be
 * null, in which case the adapter reports zero rows. setItems swaps the reference and sends range
 * notifications. A row tap passes the tapped PathItem to the callback set by setItemClick.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.PathItem
import res.R

/**
 * 目录列表适配器，每个条目显示两行：
 * - 第一行：显示条目的标题
 * - 第二行：mode 为 0 时显示路径中最后一个 '/' 之前的父目录部分，否则显示名称
 */
class PathAdapter(private var items: List<PathItem>?, private var mode: Int) : RecyclerView.Adapter<PathAdapter.PathHolder>() {
    private var itemClick: ((PathItem) -> Unit)? = null

    fun getItems(): List<PathItem>? {
        return items
    }
    fun setItems(data: List<PathItem>) {
        // A null previous list counts as size 0, so the first setItems only inserts; for example,
        // going from null to 3 items inserts rows 0–2.
        val oldSize = items?.size ?: 0
        this.items = data
        notifyItemRangeChanged(0, minOf(oldSize, data.size))
        if (data.size > oldSize) notifyItemRangeInserted(oldSize, data.size - oldSize)
        else notifyItemRangeRemoved(data.size, oldSize - data.size)
    }
    fun bindItem(holder: PathHolder, position: Int) {
        try {
            items?.apply {
                var txt = get(position).title
                holder.titleView.text = txt
                if (mode == 0) {
                    // lastIndexOf returns -1 when there is no '/', so "song.mp3" gives
                    // substring(0, 0), which is an empty line, while "/a/b.mp3" gives "/a/".
                    txt = try {
                        val endIndex = get(position).path.lastIndexOf('/')
                        get(position).path.substring(0,endIndex + 1)
                    }catch (e:Exception) {
                        ""
                    }
                    holder.pathView.text = txt
                } else {
                    holder.pathView.text = get(position).name
                }
            }
        }catch (e:Exception) {
            // Any exception while binding, such as an out-of-range position, is only printed, and
            // any views already set for the row keep the values they were given.
            e.printStackTrace()
        }

    }
    override fun onBindViewHolder(holder: PathHolder, position: Int) {
        this.bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.m, parent, false)
        return PathHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun setItemClick(itemClick: (PathItem) -> Unit) {
        this.itemClick = itemClick
    }

    inner class PathHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = rootView.findViewById(R.id.K)
        val pathView: TextView = rootView.findViewById(R.id.J)
        private val extraView: TextView = rootView.findViewById(R.id.u0)
        init {
            rootView.setOnClickListener{ view ->
                items?.apply {
                    itemClick?.invoke(this[adapterPosition])
                }
            }
        }

    }
}
