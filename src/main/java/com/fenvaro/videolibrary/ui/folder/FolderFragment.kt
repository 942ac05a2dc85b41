/*
 * Lists folders from FolderViewModel as plain text rows and lets the user toggle each folder's
 * selection. Both view models are scoped to the activity, so a sort option chosen elsewhere
 * reloads this list, and the selected paths stored in ProgressViewModel are visible to other
 * screens. Selection lives on each Folder's selected flag. Every change, from a tap, selectAll,
 * clearSelection or a reload, ends in updateSelection, which rebuilds selectedFolders from those
 * flags.
 */
package com.fenvaro.videolibrary.ui.folder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videolibrary.ui.ToggleHost
import folders.Folder
import folders.FolderViewModel
import folders.FolderViewModelFactory
import res.R
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory

/** The Folders page: each folder holding videos, with its count, in the chosen folder sort. */
class FolderFragment : Fragment() {
    private lateinit var list: RecyclerView
    /**
     * Replaced as a whole on each emission; the adapter reads it directly.
     */
    private var folders: List<Folder> = emptyList()
    private val progressViewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelFactory(requireActivity().application))[ProgressViewModel::class.java]
    }
    private val folderViewModel by lazy {
        ViewModelProvider(requireActivity(), FolderViewModelFactory(requireActivity().application))[FolderViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = FolderAdapter()
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pull-to-refresh stays on only while the list cannot scroll further up, that is,
                // while it is at its top.
                ToggleHost.of(this@FolderFragment)?.setRefreshEnabled(!recyclerView.canScrollVertically(-1))
            }
        })
        // Each sort option, including the value held when observing starts, reloads the folders.
        progressViewModel.folderSortOption.observe(viewLifecycleOwner) { folderViewModel.load(it) }
        folderViewModel.folders.observe(viewLifecycleOwner) {
            folders = it
            list.adapter?.notifyDataSetChanged()
            // Recomputed after each reload, so the paths of folders no longer listed drop out of
            // the selection.
            updateSelection()
        }
    }

    fun selectAll() = select(true)

    fun clearSelection() = select(false)

    private fun select(selected: Boolean) {
        folders.forEach { it.selected = selected }
        list.adapter?.notifyDataSetChanged()
        updateSelection()
    }

    private fun updateSelection() {
        // A set, so two selected folders with the same path count once.
        progressViewModel.selectedFolders = folders.filter { it.selected }.map { it.path }.toSet()
    }

    private inner class FolderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)) {}

        override fun getItemCount() = folders.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = folders[position]
            (holder.itemView as TextView).text = getString(R.string.video_folder_count, folder.name, folder.count)
            // The activated state shows the selection.
            holder.itemView.isActivated = folder.selected
            holder.itemView.setOnClickListener {
                folder.selected = !folder.selected
                // Uses the holder's position at tap time, not the position captured when the row
                // was bound.
                notifyItemChanged(holder.layoutPosition)
                updateSelection()
            }
        }
    }

    companion object {
        fun newInstance() = FolderFragment()
    }
}
