/*
 * Shows a web search for a song's lyrics in a WebView and lets text copied from the page be
 * imported as that song's lyrics. newInstance stores the id, title and artist as arguments, and
 * onViewCreated reads them back, loads the search URL, wires the progress bar and buttons, and
 * registers a clipboard listener. The listener fills and shows a LyricCopyDialog, and an import
 * from that dialog runs the import and save on the IO dispatcher before switching to main for the
 * toast. The WebView's pause and resume follow the fragment's, and onDestroyView unregisters the
 * listener and tears the WebView down.
 */
package lyrics.web

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenvaro.baselyric.ui.activity.AllLyricActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import r3.ToastType
import s3.WebSearchBinding
import x3.LyricCopyDialog
import app.io.TableStore
import app.util.EventType
import app.util.Analytics
import z3.LyricToaster

class WebSearchFragment : Fragment() {

    private lateinit var binding: WebSearchBinding
    /**
     * songId, songTitle and artistName keep these defaults until onViewCreated copies them from
     * the arguments.
     */
    private var songId: Long = 0
    private var songTitle: String = ""
    private var artistName: String = ""
    /**
     * Kept so onDestroyView removes the same listener instance that was registered; it stays null
     * when no ClipboardManager is available.
     */
    private var clipListener: ClipboardManager.OnPrimaryClipChangedListener? = null

    companion object {
        /**
         * Builds the query with the URL-encoded song and artist; for song "Hello" and artist "Adele"
         * it gives ".../search?q=lyrics Hello.lrc Adele".
         */
        fun buildSearchUrl(song: String, artist: String): String =
            "https://www.google.com/search?q=lyrics ${Uri.encode(song)}.lrc ${Uri.encode(artist)}"

        /**
         * The keys "id", "song" and "artist" must match the ones read back in onViewCreated.
         */
        fun newInstance(id: Long, song: String, artist: String) =
            WebSearchFragment().apply {
                arguments = Bundle().apply {
                    putLong("id", id)
                    putString("song", song)
                    putString("artist", artist)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so the lifecycle methods below rely on this having run first.
        binding = WebSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        // pauseTimers and resumeTimers act on the timers of every WebView in the process, so they
        // are paired across onPause and onResume.
        binding.webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
        binding.webView.pauseTimers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here stops later clipboard changes from reaching checkClipboard, which
        // uses this fragment's activity and dialog.
        clipListener?.let {
            ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
                ?.removePrimaryClipChangedListener(it)
        }
        // The page is blanked and its history cleared, then the WebView is detached from its
        // parent before destroy is called.
        binding.webView.loadUrl("about:blank")
        binding.webView.clearHistory()
        (binding.webView.parent as ViewGroup).removeView(binding.webView)
        binding.webView.destroy()
    }

    /**
     * Steps back through the WebView's page history first, and pops this fragment only when no
     * earlier page is left.
     */
    fun navigateBack() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    private fun onBackButtonClick(view: View) {
        navigateBack()
    }

    private fun onCloseClick(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun checkClipboard(
        clipboard: ClipboardManager,
        lyricCopyDialog: LyricCopyDialog
    ) {
        if (clipboard.hasPrimaryClip()) {
            val clip = clipboard.primaryClip
            // Nothing happens while the dialog is already open, so further copies don't re-show
            // it, and only the first clip item's text is offered.
            if (clip != null && clip.itemCount >= 0 && !lyricCopyDialog.isShowing) {
                val value = clip.getItemAt(0).text
                lyricCopyDialog.setLyricText(value)
                val activity = this@WebSearchFragment.activity
                // The dialog is shown only while the activity is still alive, since a window can't
                // be shown for a finishing or destroyed activity.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    lyricCopyDialog.show()
                }
            }
        }
    }

    private fun importLyrics(path: String) {
        // The import and save run off the main thread, and the result toast and activity flag are
        // posted back to main afterwards.
        lifecycleScope.launch(Dispatchers.IO) {
            val succeeded: Boolean = LyricToaster.importLyric(
                requireContext(),
                songId,
                path
            )
            TableStore.getInstance().save(
                requireContext(),
                songId,
                path
            )
            Analytics.getInstance().track(EventType.Import)
            withContext(Dispatchers.Main) {
                // The host activity is marked as changed only on success, and the cast yields null
                // for any other host.
                if (succeeded) {
                    LyricToaster.show(requireContext(), ToastType.Success)
                    (activity as? AllLyricActivity)?.setLyricChanged(true)
                } else {
                    LyricToaster.show(requireContext(), ToastType.Failure)
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to 0 and empty strings.
        songId = arguments?.getLong("id") ?: 0
        songTitle = arguments?.getString("song") ?: ""
        artistName = arguments?.getString("artist") ?: ""

        Analytics
            .getInstance()
            .track(EventType.SearchOnWeb)

        val webView: WebView = binding.webView
        val webSettings: WebSettings = webView.settings
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.javaScriptEnabled = true

        val query = buildSearchUrl(songTitle, artistName)
        webView.loadUrl(query)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Both clients drive the bar: this one shows it when a page starts and hides it
                // when the page finishes.
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Log.d("WebSearchFragment", "onProgressChanged: $newProgress")
                binding.progressBar.progress = newProgress
                // Progress 45 keeps the bar visible while 100 hides it, so a finished load hides
                // it even before onPageFinished.
                binding.progressBar.visibility = if (newProgress in 0..99) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        binding.backButton.setOnClickListener { onBackButtonClick(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }

        // One dialog is created per view and shared by every clipboard callback.
        val lyricCopyDialog = LyricCopyDialog(requireContext())
        // The dialog hands back a path string, which importLyrics passes to both the importer and
        // the store.
        lyricCopyDialog.setOnImportListener { importLyrics(it) }

        // Offer text copied from the web page for import as lyrics
        ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
            ?.let { clipboard ->
                val listener = ClipboardManager.OnPrimaryClipChangedListener {
                    checkClipboard(clipboard, lyricCopyDialog)
                }
                // The listener fires for any copy while this view exists, not only for copies made
                // in the WebView.
                clipboard.addPrimaryClipChangedListener(listener)
                clipListener = listener
            }
    }
}
