/*
 * Shows ProgressViewModel's videos through VideoAdapter, as a linear list or, when the layout
 * value is 1, as a two-column grid. A tap plays the video through the configured ad manager unless
 * some item is selected; in that case the tap toggles selection just as a long press does.
 * Selection is stored on each Video's selected flag, and selectAll and clearSelection set it
 * across the adapter's current list. Pull-to-refresh on the host stays on only while the list is
 * at its top.
 */
package com.fenvaro.videolibrary.ui.toggle

import adapter.VideoAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.videolibrary.ui.ToggleHost
import library.VideoLibrary
import model.Video
import playlist.Playlist
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory

/** The Videos page: every video in the chosen sort, as a list or a grid; a tap plays a video, a long press selects it. */
class VideoListFragment : Fragment() {
    private lateinit var list: RecyclerView
    private lateinit var adapter: VideoAdapter
    /**
     * Null when the library has no config or no ad manager, and then taps play nothing.
     */
    private val adManager = VideoLibrary.config()?.adManager()
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), ViewModelFactory(requireActivity().application))[ProgressViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = RecyclerView(requireContext())
        // Linear until the layout value arrives and possibly swaps in a grid.
        list.layoutManager = LinearLayoutManager(requireContext())
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created only once the view exists, which is why select() checks that the adapter has
        // been initialized.
        adapter = VideoAdapter(requireActivity())
        list.adapter = adapter
        adapter.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
            override fun onClick(view: View, video: Video, layoutPosition: Int) {}
            override fun onClick(video: Video, layoutPosition: Int) {
                // While any video is selected, a tap toggles selection instead of playing.
                if (adapter.currentList.none { it.selected }) play(video, layoutPosition) else onLongClick(video, layoutPosition)
            }
            override fun onLongClick() {}
            override fun onLongClick(video: Video, layoutPosition: Int) {
                video.selected = !video.selected
                adapter.notifyItemChanged(layoutPosition)
            }
        })
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                ToggleHost.of(this@VideoListFragment)?.setRefreshEnabled(!recyclerView.canScrollVertically(-1))
            }
        })
        viewModel.videos().observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // Checked again after each new list, because the new content may change whether the
            // list can scroll up.
            ToggleHost.of(this)?.setRefreshEnabled(!list.canScrollVertically(-1))
        }
        viewModel.layout.observe(viewLifecycleOwner) {
            // A value of 1 gives a two-column grid; any other value gives a linear list.
            list.layoutManager = if (it == 1) GridLayoutManager(requireContext(), 2) else LinearLayoutManager(requireContext())
        }
    }

    /** As the recent strip's tap: the play is recorded, then the page's list plays from that row. */
    private fun play(video: Video, index: Int) {
        adManager?.also { ad ->
            PlayerHelper.getInstance(requireContext().applicationContext).updateLastPlaybackTime(video, System.currentTimeMillis())
            ad.show(requireContext(), video)
            // The playlist is the adapter's whole current list, starting at the tapped row.
            ad.play(requireContext(), Playlist.PlaylistBuilder().setList(adapter.currentList).setIndex(index).build())
        }
    }

    fun selectAll() = select(true)

    fun clearSelection() = select(false)

    private fun select(selected: Boolean) {
        // Calls made before the view is created are ignored.
        if (!::adapter.isInitialized) return
        adapter.currentList.forEach { it.selected = selected }
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance() = VideoListFragment()
    }
}
