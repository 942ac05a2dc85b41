/*
 * Inflates the top bar layout into this vertical LinearLayout and sends each button's click to
 * every registered TopBarListener, through a table from view id to listener method. Listeners are
 * added with addListener and removed only all at once by release. The remaining methods only
 * change what is shown: the search cancel button, the title, and the sort and layout icons.
 */
package com.fenvaro.videolibrary.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import res.R

/** The video library's top bar: back, title and search, the Videos/Folders tabs, sort, layout, select all, share. */
class TopBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Called in the order they were added; a listener added twice is called twice.
     */
    private val listeners = mutableListOf<TopBarListener>()
    private val title: TextView
    private val cancelSearch: View
    private val sort: ImageView
    private val layout: ImageView

    interface TopBarListener {
        fun onBack()
        fun onSelectAll()
        fun onShare()
        fun onFolderTab()
        fun onLayout()
        fun onSort()
        fun onVideoTab()
        fun onCancelSearch()
        fun onCancel()
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_top_bar, this, true)
        // Throws if the inflated layout lacks any of these ids.
        title = requireViewById(R.id.top_bar_title)
        cancelSearch = requireViewById(R.id.top_bar_cancel_search)
        sort = requireViewById(R.id.top_bar_sort)
        layout = requireViewById(R.id.top_bar_layout)
        val actions = mapOf<Int, (TopBarListener) -> Unit>(
            R.id.top_bar_back to { it.onBack() }, R.id.top_bar_select_all to { it.onSelectAll() },
            R.id.top_bar_share to { it.onShare() }, R.id.top_bar_folders to { it.onFolderTab() },
            R.id.top_bar_layout to { it.onLayout() }, R.id.top_bar_sort to { it.onSort() },
            R.id.top_bar_videos to { it.onVideoTab() }, R.id.top_bar_cancel_search to { it.onCancelSearch() },
            R.id.top_bar_cancel to { it.onCancel() })
        // A copy of the list is iterated, so a listener that calls addListener or release during a
        // click does not change the iteration in progress.
        actions.forEach { (id, action) -> requireViewById<View>(id).setOnClickListener { listeners.toList().forEach(action) } }
    }

    fun addListener(listener: TopBarListener) {
        listeners.add(listener)
    }

    fun showSearch() {
        cancelSearch.visibility = VISIBLE
    }

    fun hideSearch() {
        cancelSearch.visibility = GONE
        // Hiding search also restores the library title.
        title.setText(R.string.video_library_title)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setSortImageDrawable(drawable: Drawable?) = sort.setImageDrawable(drawable)

    fun setLayoutImageDrawable(drawable: Drawable?) = layout.setImageDrawable(drawable)

    /**
     * A disabled view receives no clicks, so onSort is not called until the view is enabled again.
     */
    fun setSortEnabled(enabled: Boolean) {
        sort.isEnabled = enabled
    }

    fun release() = listeners.clear()
}
