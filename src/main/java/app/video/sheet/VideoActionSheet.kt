/*
 * Shows a bottom sheet for one video, with its thumbnail and name above a set of action rows, and
 * turns each tap into a call on a caller-supplied VideoActionListener. newInstance packs the video
 * and an int into the fragment arguments, and onCreate reads them back. onCreateView styles the
 * dialog window and inflates the binding, onStart sizes and dims that window, and onViewCreated
 * binds the video and wires the rows. The listener lives only in a field set through setListener
 * and cleared in onDestroyView, so it is not restored if the fragment is recreated.
 */
package app.video.sheet

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.core.content.ContextCompat
import databinding.VideoActionBinding
import design.DialogStyle
import design.ImageDefaults
import model.Video
import res.ThemeColors

class VideoActionSheet : BottomSheetDialogFragment() {

    private lateinit var mBinding: VideoActionBinding

    /**
     * Null when no arguments were given; onViewCreated then skips the thumbnail, name and lock
     * handling but still wires every row.
     */
    private var video: Video? = null
    private var function: Int = 0

    /**
     * Set only through setListener and cleared in onDestroyView; each click handler uses a safe
     * call, so with no listener a tap just dismisses the sheet.
     */
    private var listener: VideoActionListener? = null

    interface VideoActionListener {
        fun onPlay()
        fun onEdit()
        fun onCast()
        fun onFavourite()
        fun onDownload()
        fun onCopyLink()
        fun onRename()
        fun onAddToPlaylist()
        fun onShare()
        fun onInfo()
        fun onDelete()
    }


    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            video = it.getParcelable("video")

            function = it.getInt("function", 0)
        }

        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_FRAME, DialogStyle.bottomSheet)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        dialog?.let {
            it.setCanceledOnTouchOutside(true)
            it.also {
                it.window?.let { window ->

                    val color = ThemeColors.surfaceColor
                    window.apply {
                        // Both bars take the theme's surface colour, and they paint it only
                        // because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added below.
                        statusBarColor =  ContextCompat.getColor(requireContext(), color)
                        navigationBarColor = ContextCompat.getColor(requireContext(), color)

                        // Lay the sheet out edge to edge behind the system bars
                        val decorView = window.decorView
                        decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }

                    // Short-edges cutout mode exists only from API 28. The params are assigned
                    // back because editing the returned object alone does not update the window.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        window.attributes.apply {

                            layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

                            window.attributes = this
                        }
                    }
                }
            }
        }


        mBinding = VideoActionBinding.inflate(
            inflater,
            container,
            false
        )

        return mBinding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener releases the reference to the host once the view is gone.
        listener = null
    }


    fun setListener(listener: VideoActionListener) {
        this.listener = listener
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change that reaches the fragment closes the sheet instead of relaying
        // it out.
        dismiss()
    }


    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.let { window ->

                val attrs = window.attributes
                // Dims what lies behind the sheet; the value takes effect when attrs is assigned
                // back below.
                attrs.dimAmount = 0.6f
                val dm = resources.displayMetrics
                window.setGravity(Gravity.BOTTOM)

                // Spans the display's current full width and height; with the transparent
                // background set next, only the inflated layout draws.
                window.setLayout(dm.widthPixels, dm.heightPixels)
                window.attributes = attrs
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        video?.let {

            // The 0.1 thumbnail first loads a preview at a tenth of the target size; the
            // placeholder shows while loading and stays if the load fails.
            Glide.with(requireContext())
                .load(it.thumbnail)
                .thumbnail(0.1f)
                .placeholder(ImageDefaults.placeholder)
                .error(ImageDefaults.placeholder)
                .into(mBinding.cardImage)


            mBinding.tvName.text = it.name

            // These four rows are hidden for a locked video and shown otherwise; other rows keep
            // the visibility the layout gives them.
            mBinding.tvEdit.visibility = if (!it.locked)  View.VISIBLE else View.GONE
            mBinding.tvCast.visibility = if (!it.locked)  View.VISIBLE else View.GONE
            mBinding.tvShare.visibility = if (!it.locked)  View.VISIBLE else View.GONE
            mBinding.tvRename.visibility = if (!it.locked)  View.VISIBLE else View.GONE
        }


        // Each row calls the listener first, then dismisses. dismissAllowingStateLoss does not
        // throw when the host has already saved its state, whereas dismiss would.
        mBinding.actionPlay.setOnClickListener {
            listener?.onPlay()
            dismissAllowingStateLoss()
        }

        mBinding.tvEdit.setOnClickListener {
            listener?.onEdit()
            dismissAllowingStateLoss()
        }

        mBinding.tvCast.setOnClickListener {
            listener?.onCast()
            dismissAllowingStateLoss()
        }

        mBinding.actionFavourite.setOnClickListener {
            listener?.onFavourite()
            dismissAllowingStateLoss()
        }

        mBinding.actionDownload.setOnClickListener {
            listener?.onDownload()
            dismissAllowingStateLoss()
        }

        mBinding.actionCopyLink.setOnClickListener {
            listener?.onCopyLink()
            dismissAllowingStateLoss()
        }

        mBinding.tvRename.setOnClickListener {
            listener?.onRename()
            dismissAllowingStateLoss()
        }

        mBinding.actionAddToPlaylist.setOnClickListener {
            listener?.onAddToPlaylist()
            dismissAllowingStateLoss()
        }

        mBinding.actionDelete.setOnClickListener {
            listener?.onDelete()
            dismissAllowingStateLoss()
        }

        mBinding.tvShare.setOnClickListener {
            listener?.onShare()
            dismissAllowingStateLoss()
        }

        mBinding.actionInfo.setOnClickListener {
            listener?.onInfo()
            dismissAllowingStateLoss()
        }
    }


    /**
     * newInstance fills the arguments that onCreate reads, and getTag gives the simple class name
     * for use as a fragment-manager tag.
     */
    companion object VideoActionFactory {

        private val TAG = VideoActionSheet::class.java.simpleName

        fun getTag() = TAG

        fun newInstance(video: Video, function: Int) : VideoActionSheet {
            return VideoActionSheet().apply {

                val args = Bundle()
                args.putParcelable("video", video)
                args.putInt("function", function)
                arguments = args
            }
        }
    }
}
