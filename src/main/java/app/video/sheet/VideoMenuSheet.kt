/*
 * Shows a bottom sheet menu for one video, with its title and a duration line, and forwards taps
 * on its rows to a VideoMenuListener set through setListener. newInstance stores the video in the
 * fragment arguments, and onCreate reads it back. onCreateView makes the dialog window edge to
 * edge, onStart sizes and dims it, and onViewCreated binds the text and wires the rows, but only
 * when a video was supplied.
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.VideoMenuBinding
import model.Video
import res.R
import res.ThemeStyles

class VideoMenuSheet : BottomSheetDialogFragment() {

    private lateinit var mBinding: VideoMenuBinding

    /**
     * When null, onViewCreated binds nothing and sets no click handlers, so no row reacts to a
     * tap.
     */
    private var video: Video? = null

    /**
     * This class never resets it to null; each handler uses a safe call, so without a listener a
     * tap only closes the menu.
     */
    private var listener: VideoMenuListener? = null

    interface VideoMenuListener {
        fun onPrimary()
        fun onRename()
        fun onDelete()
        fun onDetails()
        fun onCancel()
    }


    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            video = it.getParcelable("video")
        }

        // setStyle has to run here, before the dialog exists, for the frameless mode and
        // ThemeStyles.dialogTheme to apply.
        setStyle(STYLE_NO_FRAME, ThemeStyles.dialogTheme)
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

                    // Lay the sheet out edge to edge behind the system bars
                    val decorView = window.decorView
                    decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


                    window.apply {
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }

                    // Short-edges cutout mode exists only from API 28, and the params are assigned
                    // back so the window applies the change.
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


        mBinding = VideoMenuBinding.inflate(
            inflater,
            container,
            false
        )

        return mBinding.root
    }


    fun setListener(listener: VideoMenuListener) {
        this.listener = listener
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change delivered to the fragment closes the menu instead of relaying
        // it out.
        dismiss()
    }


    override fun onStart() {
        super.onStart()
        dialog?.let {
            it.window?.let { window ->

                val attrs = window.attributes
                // Dims what lies behind the menu, taking effect once attrs is assigned back below.
                attrs.dimAmount = 0.6f
                val dm = resources.displayMetrics
                window.setGravity(Gravity.BOTTOM)

                // The window fills the display's current width and height, and its transparent
                // background leaves only the inflated layout visible.
                window.setLayout(dm.widthPixels, dm.heightPixels)
                window.attributes = attrs
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        video?.let {
            mBinding.tvTitle.text = it.title

            // The duration both picks the plural form and fills its format argument; in English a
            // duration of 1 selects the "one" form and 45 the "other" form.
            mBinding.tvDetails.text = requireContext().resources.getQuantityString(
                R.plurals.plurals_seconds_video,
                it.duration,
                it.duration
            )

            // Each row except details calls the listener before dismissing, so the callback runs
            // while the sheet is still attached.
            mBinding.itemPrimary.setOnClickListener {
                listener?.onPrimary()
                dismiss()
            }

            // Renaming is only offered below Android 11
            mBinding.tvRename.visibility = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View.VISIBLE
            } else View.GONE

            mBinding.tvRename.setOnClickListener {
                listener?.onRename()
                dismiss()
            }

            mBinding.itemDelete.setOnClickListener {
                listener?.onDelete()
                dismiss()
            }

            // Details is the only row that leaves the menu open after calling the listener.
            mBinding.itemDetails.setOnClickListener {
                listener?.onDetails()
            }

            mBinding.tvCancel.setOnClickListener {
                listener?.onCancel()
                dismiss()
            }
        }
    }


    /**
     * getTag gives the simple class name for use as a fragment-manager tag.
     */
    companion object VideoMenuFactory {

        private val TAG = VideoMenuSheet::class.java.simpleName

        fun getTag() = TAG

        /**
         * The video must go through here, since onCreate fills the field only from the arguments
         * bundle.
         */
        fun newInstance(video: Video): VideoMenuSheet {
            return VideoMenuSheet().apply {
                val args = Bundle()
                args.putParcelable("video", video)
                arguments = args
            }
        }
    }
}
