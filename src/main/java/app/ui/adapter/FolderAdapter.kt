/*
 * Shows a caller-supplied mutable list of FolderItem rows, each with a name, a path, a file count
 * and a radio button that mirrors isChecked. Taps on the row, on the count view and on a second
 * image view go to callbacks set through setItemClick and setItemChildClick, which receive the
 * adapter's list and the current position. A bind with the payload "notify_check" refreshes only
 * the radio button.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import model.FolderItem
import res.R
import util.ThemeColors
import util.TintUtils

/**
 * 文件夹列表适配器，用于在RecyclerView中显示音乐文件夹列表
 */
class FolderAdapter(private val folderList: MutableList<FolderItem>) :
    RecyclerView.Adapter<FolderAdapter.FolderHolder>() {

    private var itemClick: ((list: List<FolderItem>, position: Int) -> Unit)? = null
    private var itemChildClick: ((viewId: Int, list: List<FolderItem>, position: Int) -> Unit)? = null
    /**
     * Returns the same mutable list the adapter holds, so edits made through it change what is
     * displayed without sending any notification.
     */
    val list get() = folderList

    inner class FolderHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val nameView: TextView = rootView.findViewById(R.id.G)

        val pathView: TextView = rootView.findViewById(R.id.F)

        val countView: TextView = rootView.findViewById(R.id.t)

        val checkBox: RadioButton = rootView.findViewById(R.id.W)

        private val moreButton: AppCompatImageView = rootView.findViewById(R.id.w)

        /**
         * Listeners are attached once per holder and read the callbacks and adapterPosition only
         * when tapped, so callbacks set after creation and rows that have moved still report
         * correctly. A tap made before a callback is set does nothing.
         */
        init {
            rootView.setOnClickListener {
                itemClick?.invoke(list, adapterPosition)
            }
            countView.setOnClickListener {
                itemChildClick?.invoke(R.id.t, list, adapterPosition)
            }
            moreButton.setOnClickListener {
                itemChildClick?.invoke(R.id.w, list, adapterPosition)
            }
        }
    }

    private fun FolderHolder.applyTint() {
        checkBox.buttonTintList = TintUtils.tintList(
            ResourcesCompat.getColor(checkBox.resources, R.color.f, null),
            ThemeColors.tintColor(checkBox.context)
        )
    }

    /**
     * A count above 1 appends string x, and any other count, including 0, appends string w, each
     * lowercased in the default locale; for example, count 3 shows "3 " followed by the lowercased
     * text of x.
     */
    private fun bindFileCount(position: Int, holder: FolderHolder) {
        val num = folderList[position].count
        if(num > 1) {
            holder.countView.text = "$num ${holder.countView.context.resources.getString(R.string.x).lowercase(Locale.getDefault())}"
        } else {
            holder.countView.text = "$num ${holder.countView.context.resources.getString(R.string.w).lowercase(Locale.getDefault())}"
        }
    }

    fun bindItem(holder: FolderHolder, position: Int) {
        holder.nameView.text = folderList[position].name
        holder.pathView.text = folderList[position].path
        holder.checkBox.isChecked = folderList[position].isChecked
        holder.applyTint()
        bindFileCount(position, holder)
    }

    /**
     * An empty payload list means a full rebind. Otherwise only payloads whose toString is
     * "notify_check" are acted on, by copying isChecked into the radio button, and all other
     * payloads are ignored.
     */
    fun bindPartial(holder: FolderHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if(payloads.isEmpty()) {
            bindItem(holder, position)
        } else {
            payloads.forEach {
                if(it.toString() == "notify_check") {
                    holder.checkBox.isChecked = folderList[position].isChecked
                }
            }
        }

    }

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(holder: FolderHolder, position: Int, payloads: MutableList<Any>) {
        bindPartial(holder, position, payloads)
    }

    override fun getItemCount(): Int {
        return folderList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder {
        return FolderHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.p, parent, false)
        )
    }

    /**
     * Replaces the contents in place and keeps the same list reference. With 5 old and 3 new
     * items, rows 0–2 are marked changed and 2 rows are removed from position 3; with 2 old and 6
     * new, rows 0–1 are changed and 4 are inserted at position 2.
     */
    fun replaceFolders(list: List<FolderItem>) {
        val oldSize = folderList.size
        folderList.clear()
        folderList.addAll(list)
        notifyItemRangeChanged(0, minOf(oldSize, folderList.size))
        if (folderList.size > oldSize) notifyItemRangeInserted(oldSize, folderList.size - oldSize)
        else notifyItemRangeRemoved(folderList.size, oldSize - folderList.size)
    }

    fun setItemChildClick(itemChildClick: (viewId: Int, list: List<FolderItem>, position: Int) -> Unit) {
        this.itemChildClick = itemChildClick
    }

    companion object

    fun setItemClick(itemClick: (list: List<FolderItem>, pos: Int) -> Unit) {
        this.itemClick = itemClick
    }
}
