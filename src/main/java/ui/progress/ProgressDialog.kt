/*
 * Shows a frameless progress dialog that cannot be dismissed by the user. It reads its title from
 * the fragment arguments, sizes its window to 80% of the screen width, and mirrors progress and
 * finish events from a ProgressViewModel that it shares with the host activity. Callbacks added
 * through addCallback receive android.R.string.ok when the work finishes successfully, or
 * android.R.string.cancel when the cancel button is pressed. All callbacks are forgotten when the
 * view is destroyed.
 */
package ui.progress

import common.AppStrings
import databinding.ProgressDialogBinding
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.annotation.NonNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory
import kotlin.jvm.internal.FunctionAdapter
import design.DialogStyle

/**
 * A DialogFragment that shows progress of background operation.
 */
class ProgressDialog : DialogFragment() {

    private lateinit var binding: ProgressDialogBinding
    private var title: String = ""

    /**
     * The view model is scoped to the activity, so this dialog shares one instance with whatever
     * code drives the work. The first access happens in onViewCreated, where requireActivity is
     * guaranteed to succeed.
     */
    private val viewModel: ProgressViewModel by lazy {
        requireActivity().application.let { app ->
            ViewModelFactory(app).let { factory ->
                ViewModelProvider(requireActivity(), factory)[ProgressViewModel::class.java]
            }
        }
    }

    /**
     * Every value is this dialog, so the map acts as a set of callbacks: adding the same callback
     * twice keeps a single entry. A null key is accepted and skipped when callbacks are invoked.
     */
    private val callbacks: MutableMap<ResultCallback?, ProgressDialog> = mutableMapOf()

    companion object {
        val TAG: String = ProgressDialog::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        /**
         * Creates a new instance of this dialog with the specified title.
         *
         * @param title The message/title of the dialog.
         */
        fun newInstance(title: String): ProgressDialog {
            // The title travels in the arguments bundle, which the fragment framework restores
            // together with the fragment.
            return ProgressDialog().apply {
                arguments = Bundle().apply {
                    putString("arg_title", title)
                }
            }
        }
    }

    override fun show(
        @NonNull manager: FragmentManager,
        tag: String?
    ) {
        super.show(manager, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, DialogStyle.progressDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without a parent; DialogFragment places the returned root into its
        // dialog window.
        binding = ProgressDialogBinding.inflate(
            LayoutInflater.from(requireActivity()),
            null, false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCallbacks()
    }

    /**
     * Removes all callbacks and forgets them. The callbacks will not be invoked when
     * dialog terminates with success or cancellation.
     */
    fun clearCallbacks() {
        callbacks.clear()
    }

    /**
     * Because super is not called, DialogFragment writes none of its own state into outState.
     */
    override fun onSaveInstanceState(@NonNull outState: Bundle) {
        // no-op
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window: Window ->
            val layoutParams: LayoutParams = window.attributes.also { attributes ->
                attributes.dimAmount = 0.6f
            }
            resources.displayMetrics.let { displayMetrics: DisplayMetrics ->
                window.setGravity(Gravity.CENTER)
                // For example, a screen 1080 px wide gives a dialog 864 px wide, and the height
                // wraps its content.
                val dialogWidth = (displayMetrics.widthPixels * 0.8).toInt()
                window.setLayout(dialogWidth, LayoutParams.WRAP_CONTENT)
            }
            // Assigning the attributes back is what applies the 0.6 dim amount set on them above.
            window.attributes = layoutParams
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(@NonNull view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = arguments?.getString("arg_title") ?: ""
        // Back presses and touches outside the dialog are ignored, so only the cancel button or a
        // finish event can close it.
        isCancelable = false

        binding.run {
            titleText.text = title
            percentText.text = requireActivity().getString(AppStrings.progressPlaceholder)
            progressBar.max = 100
            progressBar.progress = 0
            cancelButton.setOnClickListener {
                onCancelClicked(it)
            }
        }

        /*
         * Observe
         */
        viewModel.progress().observe(
            viewLifecycleOwner,
            FunctionObserver { progress: Int ->
                this.updateProgress(progress)
            }
        )
        // On a finish event, onFinished decides whether the dialog actually closes.
        viewModel.finished().observe(
            viewLifecycleOwner,
            FunctionObserver { success: Boolean ->
                this.onFinished(success)
            }
        )
    }

    private fun onFinished(success: Boolean) {
        // When canFinish returns false, the event is ignored and the dialog stays open. A failed
        // finish closes the dialog without invoking any callback.
        if (viewModel.canFinish()) {
            if (success) {
                callbacks.keys.forEach {
                    it?.onResult(android.R.string.ok)
                }
            }
            dismiss()
        }
    }

    private fun onCancelClicked(view: View) {
        // Cancelling notifies every callback and dismisses the dialog without consulting the view
        // model.
        callbacks.keys.forEach {
            it?.onResult(android.R.string.cancel)
        }
        dismiss()
    }

    private fun updateProgress(progress: Int) {
        binding.run {
            progressBar.progress = progress
            // The bar's maximum is 100, so a value of 42 fills 42% of the bar and shows "42%".
            percentText.text = "$progress%"
        }
    }

    fun addCallback(callback: ResultCallback?): ProgressDialog {
        // Returns the same dialog so that calls can be chained after newInstance.
        callbacks[callback] = this
        return this
    }

    /**
     * Adapter for converting a function to a [Observer].
     *
     * @param function The function to convert to an [Observer]
     */
    private class FunctionObserver<T>(
        private val function: (T) -> Unit
    ) : Observer<T>, FunctionAdapter {

        override fun onChanged(value: T) {
            function(value)
        }

        override fun getFunctionDelegate(): Function<*> = function

        /**
         * Equality and the hash code depend only on the wrapped function, so two wrappers around
         * the same function compare as equal.
         */
        override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate

        override fun hashCode(): Int = function.hashCode()
    }
}
