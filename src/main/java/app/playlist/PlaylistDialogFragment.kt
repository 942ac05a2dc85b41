/*
 * Shows the shared player playlist in a frameless dialog that slides in from the right in
 * landscape and from the bottom otherwise. The orientation is fixed once through the newInstance
 * arguments. onCreate picks the style, onStart sizes and dims the window, and onViewCreated reads
 * the video list and current play position from PlayerHelper and hands them to the nested
 * PlaylistAdapter. Item clicks travel from the adapter's view holders through OnItemClickListener
 * to the hosting activity, if it implements OnPlayListListener. The dialog dismisses itself on
 * pause or configuration change, and selectPosition only works after the view has been created.
 */
package app.playlist

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.databinding.PlaylistDialogBinding
import app.databinding.PlaylistItemBinding
import model.Video
import app.utils.setTextColorRes
import app.utils.formatDuration
import app.utils.load
import app.utils.needsHours
import com.fenvaro.video.systembarutils.SystemBarUtils
import com.fenvaro.video.videoplayercore.player.PlayerHelper

class PlaylistDialogFragment : DialogFragment() {

    companion object {
        val TAG = PlaylistDialogFragment::class.java.canonicalName

        private const val PLAYLIST_IS_LANDSCAPE = "is_landscape"

        /**
         * The flag goes into the arguments bundle rather than a constructor so it is still there
         * when the system recreates the fragment.
         */
        fun newInstance(isLandscape: Boolean) = PlaylistDialogFragment().apply {
            arguments = Bundle().apply {
                putBoolean(PLAYLIST_IS_LANDSCAPE, isLandscape)
            }
        }
    }

    private lateinit var mBinding: PlaylistDialogBinding
    private lateinit var mAdapter: PlaylistAdapter

    private var isLandscape = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the arguments or the key are missing, the portrait default of false stays.
            isLandscape = it.getBoolean(PLAYLIST_IS_LANDSCAPE, false)
        }
        // setStyle has to run here, before the dialog is built, or the slide style would not
        // apply.
        setStyle(
            STYLE_NO_FRAME,
            if (isLandscape) {
                R.style.DialogRightSlideStyle
            } else {
                R.style.DialogBottomSlideStyle
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = PlaylistDialogBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onPause() {
        super.onPause()
        // Dismissing on pause and on configuration change keeps the dialog from outliving the
        // layout it was built for; after a rotation, a new instance has to be shown with the new
        // isLandscape.
        dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
    }

    override fun onStart() {
        super.onStart()

        // Without a dialog window there is nothing to size or dim, so the method returns early.
        val window = dialog?.window ?: return
        // dimAmount is written into the window's attribute object, and the assignment further down
        // pushes that object back so the dim takes effect.
        val params = window.attributes.apply {
            dimAmount = 0.6f
        }
        // Both orientations fill the whole screen; only the gravity differs, bottom in portrait
        // and the end edge in landscape.
        if (!isLandscape) {
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(MATCH_PARENT, MATCH_PARENT)
        } else {
            window.setGravity(Gravity.END)
            window.setLayout(MATCH_PARENT, MATCH_PARENT)
        }

        window.attributes = params
        // A transparent window background leaves only the inflated layout visible over the dimmed
        // activity.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        SystemBarUtils.hideStatusBar(window)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Landscape lays the root out horizontally and portrait vertically, and each picks the
        // viewClose drawable that matches its slide edge.
        if (isLandscape) {
            mBinding.root.orientation = LinearLayout.HORIZONTAL
            mBinding.viewClose.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_playlist_right)
        } else {
            mBinding.root.orientation = LinearLayout.VERTICAL
            mBinding.viewClose.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_playlist_bottom)
        }

        // Get the instance of PlayerHelper
        val playerHelper = PlayerHelper.getInstance(requireActivity().application)
        // Set the text of a TextView
        mBinding.tvVideoCount.text = String.format(getString(R.string.num_video), playerHelper.videoList.size)

        // Set up RecyclerView
        mBinding.rvPlaylist.apply {
            // Set fixed size flag
            setHasFixedSize(true)
            // Set instance of LinearLayoutManager to RecyclerView
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // Initialize the adapter with the context and the list of videos
            mAdapter = PlaylistAdapter(requireContext(), playerHelper.videoList)

            // selectedPosition is set before the adapter is attached, so the first bind already
            // highlights the playing item and the list scrolls to it.
            mAdapter.selectedPosition = playerHelper.playPosition
            this@apply.adapter = mAdapter
            scrollToPosition(playerHelper.playPosition)
            mAdapter.setOnItemClickListener(object : PlaylistAdapter.OnItemClickListener {
                override fun onVideoClick(video: Video, position: Int) {
                    // Hosts that do not implement OnPlayListListener get no callback. A plain item
                    // click keeps the dialog open, while the more-click below also dismisses it.
                    if (requireActivity() is OnPlayListListener) {
                        (requireActivity() as OnPlayListListener).onPlaylistItemClick(position)
                    }
                }

                override fun onVideoMoreClick(video: Video, position: Int) {
                    if (requireActivity() is OnPlayListListener) {
                        (requireActivity() as OnPlayListListener).onPlaylistItemMoreClick(position)
                    }
                    dismiss()
                }


            })
        }

        mBinding.viewClose.setOnClickListener {
            // hide only makes the dialog invisible and leaves the fragment in place, unlike the
            // dismiss calls in onPause and onConfigurationChanged.
            dialog?.hide()
        }
    }

    /**
     * Call this only after onViewCreated, because mAdapter and mBinding are lateinit and throw if
     * they are read before that. Rebinding every item clears the old highlight and paints the new
     * one.
     */
    fun selectPosition(position: Int) {
        mAdapter.selectedPosition = position
        mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount)
        mBinding.rvPlaylist.scrollToPosition(position)
    }

    class PlaylistAdapter(
        private val mContext: Context,
        private val mVideoList: List<Video>
    ) : RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder>() {

        inner class ItemViewHolder(val binding: PlaylistItemBinding) :
            RecyclerView.ViewHolder(binding.root), View.OnClickListener {
            init {
                binding.root.setOnClickListener(this)
                binding.btnAction.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                // Clicks on the root count as a selection; every other registered view, here
                // btnAction, goes to the more-click callback.
                if (v.id == R.id.item_root_id) {
                    listener?.onVideoClick(mVideoList[absoluteAdapterPosition], absoluteAdapterPosition)
                } else {
                    listener?.onVideoMoreClick(mVideoList[absoluteAdapterPosition], absoluteAdapterPosition)
                }
            }
        }

        /**
         * Index of the highlighted row; it stays 0 until the fragment sets the play position.
         */
        var selectedPosition = 0

        private var listener: OnItemClickListener? = null

        interface OnItemClickListener {
            fun onVideoClick(video: Video, position: Int)
            fun onVideoMoreClick(video: Video,position: Int)
        }

        fun setOnItemClickListener(listener: OnItemClickListener) {
            this.listener = listener
        }

        /**
         * Inflation uses the context passed to the constructor rather than the parent's.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ItemViewHolder(PlaylistItemBinding.inflate(LayoutInflater.from(mContext), parent, false))

        override fun getItemCount() = mVideoList.size

        /**
         * The selected row gets playlist_selected for both title and duration, and other rows get
         * separate title and duration colors. Every branch sets both views, so a recycled holder
         * never keeps a stale highlight.
         */
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val video = mVideoList[position]
            holder.binding.run {
                tvTitle.text = video.title
                tvDuration.text =
                    formatDuration(video.duration, needsHours(video.duration))
                if (position == selectedPosition) {
                    setTextColorRes(
                        mContext, tvTitle, R.color.playlist_selected
                    )
                    setTextColorRes(
                        mContext, tvDuration, R.color.playlist_selected
                    )
                } else {
                    setTextColorRes(
                        mContext, tvTitle, R.color.playlist_title
                    )
                    setTextColorRes(
                        mContext, tvDuration, R.color.playlist_duration
                    )
                }
                load(mContext, ivThumb, video.thumbnail)
            }
        }
    }

    /**
     * The hosting activity implements this to receive the clicked item's position from the
     * playlist.
     */
    interface OnPlayListListener {
        fun onPlaylistItemClick(position: Int)

        fun onPlaylistItemMoreClick(position: Int)
    }

}
