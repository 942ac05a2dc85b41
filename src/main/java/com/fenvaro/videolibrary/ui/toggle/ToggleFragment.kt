/*
 * Hosts a two-page pager, with the video list at page 0 and the folders page at page 1, under a
 * top bar, plus a horizontal strip of videos fed by ProgressViewModel's source LiveData with a
 * delete button. Top bar callbacks, function-tab selections and menu items set currentTab, move
 * the pager, clear selection on both pages and refresh the layout and sort icons. Those icons are
 * read from the ViewModel on the IO dispatcher and applied on Main. onViewCreated calls
 * loadFunctions, which registers the ViewModel observers, and each function selection rebuilds the
 * strip. Media permission goes through a dialog, the permission launcher or app settings, and
 * these paths reload the functions.
 */
package com.fenvaro.videolibrary.ui.toggle

import adapter.VideoAdapter
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.videolibrary.ui.ToggleHost
import com.fenvaro.videolibrary.ui.folder.FolderFragment
import com.fenvaro.videolibrary.ui.recent.RecentDetailActivity
import com.fenvaro.videolibrary.widget.view.TopBarView
import databinding.FragmentToggleBinding
import dialog.PermissionDialog
import folders.FolderViewModel
import folders.FolderViewModelFactory
import functions.FunctionTabSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.AdManager
import library.VideoLibrary
import model.Video
import permission.PermissionUtil
import playlist.Playlist
import res.R
import sort.SortCallback
import sort.SortPicker
import util.FunctionTabLoader
import util.ShareUtil
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory

/**
 * Implements ToggleHost so the host can switch pull-to-refresh through setRefreshEnabled, and acts
 * as the SwipeRefreshLayout listener itself.
 */
class ToggleFragment : Fragment(), ToggleHost, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreateView, so any access before that point throws.
     */
    private lateinit var binding: FragmentToggleBinding
    /**
     * Created anew by every setupVideoList call, which runs on each function selection, so it
     * always refers to the latest strip adapter.
     */
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Null until onViewCreated, so closeActionModes and selectAll do nothing before then.
     */
    private var pagerAdapter: ToggleFragmentAdapter? = null

    /**
     * Scoped to the activity and stored under ownerKey, so fragments that use the same key share
     * one instance. The key is read only on first access, so changing ownerKey afterwards does not
     * switch instances.
     */
    private val folderViewModel: FolderViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity(), FolderViewModelFactory(requireActivity().application))
            .get(ownerKey, FolderViewModel::class.java)
    }

    /**
     * Activity-scoped with the default key, so it is shared with the page fragments of the same
     * activity and holds the selection, sort, layout and tab state used here.
     */
    private val videoViewModel: ProgressViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(
            requireActivity(),
            ViewModelFactory(requireActivity().application)
        )[ProgressViewModel::class.java]
    }

    private val localVideos = MutableLiveData<Pair<String, Boolean>>()
    /**
     * switchMap wraps each value set on localVideos in a fresh LiveData, so localFolders re-emits
     * the same pair.
     */
    private val localFolders: LiveData<Pair<String, Boolean>> = localVideos.switchMap { MutableLiveData(it) }

    /**
     * When the config or its ad manager is null, the ad-gated actions are skipped: video playback
     * after the resume check, and opening search.
     */
    private var adManager: AdManager? = VideoLibrary.config()?.adManager()

    /**
     * Pair of field name and ascending flag for the video sort. Set by the observer that
     * observeViewModel registers once dataLoaded emits, and used to preselect the sort picker.
     */
    private var sortOption = Pair("date_modified", false)
    /**
     * Same shape as sortOption and used for any tab other than 0 in showSortPicker.
     */
    private var folderSortOption = Pair("date_modified", false)

    private var ownerKey: String = ""

    /**
     * 0 is videos and 1 is folders from the top bar, but a function selection can store any index.
     * Index 2 ends audio playback on a click, and index 3 is passed as a flag to the sort calls,
     * while the pager still shows page 1.
     */
    private var currentTab: Int = 0
    /**
     * While non-empty, sort lookups for tab 1 fall back to the video sort.
     */
    private var searchQuery: String = ""

    private val pendingItems: MutableList<Fragment> = mutableListOf()

    /**
     * Both tab callbacks follow the same order: close the action modes, clear selection, store the
     * tab in the ViewModel, move the pager, refresh the sort icon and rebuild the menu.
     */
    private val topBarListener = object : TopBarView.TopBarListener {
        override fun onBack() { handleBack() }
        override fun onSelectAll() { selectAll() }
        override fun onShare() { shareSelected() }
        override fun onFolderTab() {
            closeActionModes()
            clearSelection()
            currentTab = 1
            videoViewModel.setCurrentTab(currentTab)
            binding.viewPager.setCurrentItem(1)
            // restoreSortState reads currentTab, so the assignment above has to come first.
            restoreSortState()
            requireActivity().invalidateOptionsMenu()
        }
        override fun onLayout() {
            closeActionModes()
            toggleLayout()
        }
        override fun onSort() {
            closeActionModes()
            showSortPicker()
        }
        override fun onVideoTab() {
            closeActionModes()
            clearSelection()
            currentTab = 0
            videoViewModel.setCurrentTab(currentTab)
            binding.viewPager.setCurrentItem(0)
            restoreSortState()
            requireActivity().invalidateOptionsMenu()
        }
        override fun onCancelSearch() { clearSelection() }
        override fun onCancel() {
            clearSelection()
        }
    }

    /**
     * Both launchers are registered in field initializers, because registerForActivityResult must
     * be called before the fragment is created.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult -> onSettingsResult(result) }
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results -> onPermissionsResult(results) }


    /**
     * Builds the horizontal strip with a new adapter, wires the click handlers and the delete
     * button, and replaces the source observer so only one stays attached.
     */
    private fun setupVideoList() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerView.layoutManager = layoutManager
        videoAdapter = VideoAdapter(requireActivity())
        videoAdapter.setHasStableIds(false)
        binding.recyclerView.adapter = videoAdapter
        videoAdapter.setOnItemClickListener(object: VideoAdapter.OnItemClickListener {
            override fun onClick(view: View, video: Video, layoutPosition: Int) {

            }
            // A video the player already holds in window or audio mode is resumed if it is paused,
            // or left alone if it is playing. Any other video goes through the ad manager and
            // starts a playlist.
            override fun onClick(video: Video, layoutPosition: Int) {
                closeActionModes()
                val playerHelper = PlayerHelper.getInstance(requireContext().applicationContext)
                if (playerHelper.isWindows() || playerHelper.isAudioPlay()) {
                    val current = playerHelper.getVideo()
                    // Matching is by id. Example: the player holds video 7 paused in a window and
                    // video 7 is tapped, so it resumes and no ad is shown.
                    if (current != null && current.id == video.id) {
                        if (!playerHelper.isPlaying()) {
                            if (playerHelper.isAudioPlay()) {
                                // Audio playback is resumed through a broadcast that setPackage
                                // limits to this app.
                                requireContext().sendBroadcast(Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION_START_OR_RESUME").setPackage(requireContext().packageName))
                            } else {
                                playerHelper.resume()
                            }
                        }
                        return
                    }
                }
                adManager?.also { ad ->
                    if (currentTab == 2) {
                        playerHelper.isAudioPlay(false)
                        requireActivity().sendBroadcast(Intent("com.fenvaro.videoconfig.MSG_EXIT_AUDIO_PLAY").setPackage(requireContext().packageName))
                    }
                    playerHelper.updateLastPlaybackTime(video, System.currentTimeMillis())
                    ad.show(requireContext(), video)
                    // The playlist is the adapter's current list starting at the tapped position,
                    // so playback continues through the strip.
                    ad.play(requireContext(), Playlist.PlaylistBuilder()
                        .setList(videoAdapter.currentList)
                        .setIndex(layoutPosition)
                        .build())
                }
            }

            // A long press opens the recent detail screen rather than starting a selection.
            override fun onLongClick() {
                closeActionModes()
                RecentDetailActivity.start(requireContext())
            }
        })
        // Removing first prevents observers from piling up, since this method runs on every
        // function selection.
        videoViewModel.sourceLiveData().removeObservers(viewLifecycleOwner)
        videoViewModel.sourceLiveData().observe(viewLifecycleOwner) { list ->
            binding.emptyView.visibility = if (list.size > 0) View.GONE else View.VISIBLE
            binding.fab.visibility = if (list.size > 0) View.VISIBLE else View.GONE
            binding.recyclerView.visibility = if (list.size > 0) View.VISIBLE else View.GONE
            // With five or more items, only the first is marked selected. Example: 6 items gives
            // item 0 selected and items 1 to 5 cleared, while 4 items gives none selected.
            if (list.size >= 5) {
                list.drop(1).forEach {
                    it.selected = false
                }
                list.firstOrNull()?.selected = true
            } else {
                list.forEach {
                    it.selected = false
                }
            }
            list.forEach {
                println("last_item:${it.name}")
            }

            videoAdapter.submitList(list)
        }

        // The delete button asks for confirmation first.
        binding.fab.setOnClickListener { view ->
            confirmDelete(view)
        }
    }

    /**
     * Only the OK button calls the ViewModel's delete, and the ViewModel decides which videos are
     * removed. Cancel just closes the dialog.
     */
    private fun confirmDelete(view: View) {
        closeActionModes()
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.delete_confirm)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                videoViewModel.delete()
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * The pair holds whether search is active and the title to show while it is.
     */
    private fun updateToolbarTitle(searchState: Pair<Boolean, String>) {
        if (searchState.first) {
            binding.topBar.showSearch()
            binding.topBar.setTitle(searchState.second)
        } else {
            binding.topBar.hideSearch()
        }
    }

    /**
     * The banner is visible only while access is limited to user-selected media, as
     * hasPartialMediaAccess decides.
     */
    private fun updatePermissionBanner() {
        if (hasPartialMediaAccess()) {
            binding.layoutPermission.visibility = android.view.View.VISIBLE
        } else {
            binding.layoutPermission.visibility = android.view.View.GONE
        }
    }

    /**
     * Each observer is removed before it is added again, so repeated calls from onViewCreated and
     * the permission paths leave one observer per LiveData. count is observed with an empty body,
     * which only keeps it active while the view is started.
     */
    fun observeViewModel() {
        folderViewModel.count.removeObservers(viewLifecycleOwner)
        videoViewModel.dataLoaded.removeObservers(viewLifecycleOwner)
        videoViewModel.searchState.removeObservers(viewLifecycleOwner)
        folderViewModel.count.observe(viewLifecycleOwner) {  }
        // The sort observers are registered only once dataLoaded emits. Every later emission
        // replaces the pair on the same owner.
        videoViewModel.dataLoaded.observe(viewLifecycleOwner) {
            videoViewModel.sortOption.removeObservers(viewLifecycleOwner)
            videoViewModel.folderSortOption.removeObservers(viewLifecycleOwner)
            videoViewModel.sortOption.observe(viewLifecycleOwner) {
                sortOption = it
            }
            videoViewModel.folderSortOption.observe(viewLifecycleOwner) {
                folderSortOption = it
            }
        }
        // Search state changes show or hide the search field in the top bar.
        videoViewModel.searchState.observe(viewLifecycleOwner) {
            updateToolbarTitle(it)
        }
    }

    /**
     * Reads the stored sort for the effective tab on IO, then sets the top bar icon on Main.
     */
    private fun restoreSortState() {
        var tab = currentTab
        // While a search is active the folder tab uses the video sort setting, so tab 1 is treated
        // as tab 0. showSortPicker applies the same rule, so the icon and the picker agree.
        if (searchQuery.isNotEmpty() && currentTab == 1) {
            tab = 0
        }
        lifecycleScope.launch(Dispatchers.IO) {
            // The first flag selects the folder sort and the second selects tab 3's sort. Tab 0
            // and any other tab pass false for both.
            val sort = videoViewModel.sortValue(tab == 1, tab == 3)
            withContext(Dispatchers.Main) {
                // Stored as "<field>-<ascending>"
                val parts = TextUtils.split(sort, "-")
                if (parts.size == 2) {
                    applySortIcon(parts[0], parts[1].toBoolean())
                } else {
                    applySortIcon("date_modified", false)
                }
            }
        }
    }

    /**
     * Maps a sort field and direction to its icon. Folder name and display name share the name
     * icons, and an unknown field leaves the current icon as it is.
     */
    private fun applySortIcon(field: String, asc: Boolean) {
        when (field) {
            "folder_name", "display_name" -> {
                binding.topBar.setSortImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (asc) R.drawable.ic_sort_name_asc else R.drawable.ic_sort_name_desc
                    )
                )
            }
            "date_modified" -> {
                binding.topBar.setSortImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (asc) R.drawable.ic_sort_date_asc else R.drawable.ic_sort_date_desc
                    )
                )
            }
            "duration" -> {
                binding.topBar.setSortImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (asc) R.drawable.ic_sort_duration_asc else R.drawable.ic_sort_duration_desc
                    )
                )
            }
            "size" -> {
                binding.topBar.setSortImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (asc) R.drawable.ic_sort_size_asc else R.drawable.ic_sort_size_desc
                    )
                )
            }
            "video_count" -> {
                binding.topBar.setSortImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (asc) R.drawable.ic_sort_count_asc else R.drawable.ic_sort_count_desc
                    )
                )
            }
        }
    }

    /**
     * Loads the layout mode and sort state off the main thread. Values other than 0 or 1 leave the
     * matching top bar control unchanged.
     */
    private fun updateTabState() {
        lifecycleScope.launch(Dispatchers.IO) {
            val layoutMode = loadLayoutMode()
            val sortState = loadSortState()
            withContext(Dispatchers.Main) {
                // Mode 0 shows the list icon and mode 1 shows the grid icon, so the icon reflects
                // the current mode.
                when (layoutMode) {
                    0 -> binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_layout_list
                        )
                    )
                    1 -> binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_layout_grid
                        )
                    )
                }
                // Sort state 0 enables the sort button and 1 disables it.
                when (sortState) {
                    0 -> binding.topBar.setSortEnabled(true)
                    1 -> binding.topBar.setSortEnabled(false)
                }
            }
        }
    }

    /**
     * Flips the stored layout between 0 and 1 and marks the ViewModel pending before storing the
     * new mode. Any other stored value leaves the layout and icon unchanged.
     */
    private fun toggleLayout() {
        lifecycleScope.launch(Dispatchers.IO) {
            when (loadLayoutMode()) {
                0 -> {
                    videoViewModel.setPending(true)
                    videoViewModel.setLayout(1)
                    withContext(Dispatchers.Main) {
                        // The icon follows the new mode: switching from 0 stores 1 and shows the
                        // grid icon.
                        binding.topBar.setLayoutImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_layout_grid
                            )
                        )
                    }
                }
                1 -> {
                    videoViewModel.setPending(true)
                    videoViewModel.setLayout(0)
                    withContext(Dispatchers.Main) {
                        binding.topBar.setLayoutImageDrawable(
                            ContextCompat.getDrawable(
                                requireContext(),
                                R.drawable.ic_layout_list
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Suspending pass-through to the ViewModel, called from the IO coroutines above.
     */
    private suspend fun loadSortState(): Int {
        return videoViewModel.sortState()
    }

    private suspend fun loadLayoutMode(): Int {
        return videoViewModel.layoutMode()
    }

    private fun refreshData() {
        videoViewModel.refresh()
    }

    private fun openSearch() {
        ToggleSearchActivity.start(requireContext())
    }

    // True only when media access is limited to user-selected items
    fun hasPartialMediaAccess(): Boolean {
        // Returns false with no context. On API 33 and above, a full image or video grant returns
        // false before the partial check runs. On API 34 and above, a grant of only the
        // user-selected permission returns true. Every other case returns false.
        val context = context
        if (context != null) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)) {
                return false
            }
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        return false
    }

    /**
     * Clears selection on both pages through getFragment. The as? casts skip a page whose instance
     * is of another type.
     */
    fun closeActionModes() {
        (pagerAdapter?.getFragment(0) as? VideoListFragment)?.clearSelection()
        (pagerAdapter?.getFragment(1) as? FolderFragment)?.clearSelection()
    }

    /**
     * Only takes effect because setHasOptionsMenu is called in onCreateView.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_toggle, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home and the menu's back item both go through the activity's back handling.
            android.R.id.home, R.id.menu_back -> {
                navigateBack()
                true
            }
            // Search opens only after the ad is shown, through openSearchWithAd.
            R.id.menu_search -> {
                openSearchWithAd()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun handleBack() {
        navigateBack()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Runs every time the fragment becomes visible, so layout, sort, data and the permission
     * banner reflect changes made elsewhere, including in system settings.
     */
    override fun onStart() {
        super.onStart()
        updateTabState()
        restoreSortState()
        refreshData()
        updatePermissionBanner()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must be set for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true)
        binding = FragmentToggleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the top bar's own resources when the view goes away.
        binding.topBar.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadFunctions also registers the ViewModel observers, and they are bound to
        // viewLifecycleOwner. Each further call replaces them for the same view.
        loadFunctions()
        // Built on the activity, so pages live in the activity's fragment manager, which is where
        // getFragment looks for them by tag.
        pagerAdapter = ToggleFragmentAdapter(requireActivity())
        binding.viewPager.adapter = pagerAdapter
        // Swiping is disabled, so pages change only through the tab and function callbacks.
        binding.viewPager.isUserInputEnabled = false
        // A limit of 2 keeps both pages alive, so getFragment and closeActionModes can reach the
        // page that is not shown.
        binding.viewPager.offscreenPageLimit = 2
        binding.topBar.addListener(topBarListener)
        binding.swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(requireContext().resources, R.color.colorAccent, null))
        binding.swipeRefresh.setOnRefreshListener(this)
        // Pull-to-refresh stays off until setRefreshEnabled turns it on.
        binding.swipeRefresh.isEnabled = false
        videoViewModel.setPending(true)
        activity?.also { activity ->
            adManager?.load(activity, binding.layoutAds)
        }
        binding.appBar.outlineProvider = null
        binding.appBar.clipToOutline = false
        binding.btnPermission.setOnClickListener { view -> onPermissionClick(view) }
    }

    private fun onPermissionClick(view: View) {
        requestMedia()
    }

    /**
     * Keeps the ToggleHost default behaviour and also toggles the swipe layout.
     */
    override fun setRefreshEnabled(enabled: Boolean) {
        super.setRefreshEnabled(enabled)
        binding.swipeRefresh.isEnabled = enabled
    }

    /**
     * Goes through resetSelection to closeActionModes, so it has the same effect on both pages.
     */
    fun clearSelection() {
        resetSelection()
    }

    private fun resetSelection() {
        closeActionModes()
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    /**
     * Acts on the page the pager shows, and only for tabs 0 and 1. Other tab values do nothing
     * even though page 1 is visible.
     */
    fun selectAll() {
        when (currentTab) {
            0 -> (pagerAdapter?.getFragment(binding.viewPager.currentItem) as? VideoListFragment)?.selectAll()
            1 -> (pagerAdapter?.getFragment(binding.viewPager.currentItem) as? FolderFragment)?.selectAll()
        }
    }

    /**
     * Copies the ViewModel's selection into an ArrayList for sharing. An empty selection does
     * nothing.
     */
    fun shareSelected() {
        if (videoViewModel.selectedVideos().isNotEmpty()) {
            val list = ArrayList<Video>()
            list.addAll(videoViewModel.selectedVideos())
            ShareUtil.share(requireContext(), list)
        }
    }

    fun openSearchWithAd() {
        adManager?.also { ad ->
            ad.show(requireActivity()) {
                openSearch()
            }
        }
    }

    /**
     * Preselects the picker with the effective tab's stored option. The result is saved with the
     * same flags restoreSortState uses, and the icon is set right away rather than re-read.
     */
    private fun showSortPicker() {
        var tab = currentTab
        if (searchQuery.isNotEmpty() && currentTab == 1) {
            tab = 0
        }
        SortPicker.createPicker(
            parentFragmentManager,
            tab,
            (if (tab == 0) sortOption else folderSortOption).first,
            (if (tab == 0) sortOption else folderSortOption).second,
            object : SortCallback<Pair<String, Boolean>> {
                override fun onResult(result: Pair<String, Boolean>) {
                    videoViewModel.setPending(true)
                    videoViewModel.updateSort(result.first, result.second, tab == 1, tab == 3)
                    applySortIcon(result.first, result.second)
                }
            }
        )
    }

    /**
     * Registers the ViewModel observers, then loads the function tabs. The listener runs on every
     * function selection.
     */
    private fun loadFunctions() {
        observeViewModel()
        FunctionTabLoader.create(requireActivity(), object : FunctionTabSource.Listener {
            override fun onFunctionSelected(index: Int, functionTitle: String) {
                closeActionModes()
                currentTab = index
                // Index 0 shows page 0 and every other index shows page 1.
                if (currentTab == 0) {
                    binding.viewPager.setCurrentItem(0)
                } else {
                    binding.viewPager.setCurrentItem(1)
                }
                updateTabState()
                restoreSortState()
                // The video list is rebuilt on each function selection, with a new adapter and a
                // new source observer in place of the old one.
                setupVideoList()
            }
        }).load()
    }

    /**
     * Returns early without an activity. If video access is already granted, the functions reload.
     * If no rationale is due, a custom dialog offers the request or the settings screen. Otherwise
     * the media permissions are requested directly.
     */
    fun requestMedia() {
        val activity = this.activity ?: return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
            loadFunctions()
            return
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_VIDEO)) {
            val permissionDialog = PermissionDialog(activity)
            permissionDialog.setListener(object : PermissionDialog.Listener {
                override fun onAllow() {
                    permissionLauncher.launch(PermissionUtil.mediaPermissions())
                }
                override fun onDeny() {}
                override fun onSettings() {
                    openAppSettingsFromDialog()
                }
            })
            permissionDialog.show()
            return
        }
        permissionLauncher.launch(PermissionUtil.mediaPermissions())
    }

    /**
     * The results map is not inspected: the banner is refreshed and the functions reload after
     * every request.
     */
    private fun onPermissionsResult(results: Map<String, Boolean>) {
        updatePermissionBanner()
        loadFunctions()
    }

    /**
     * The ad manager is destroyed before the app details screen for this package opens.
     */
    private fun openAppSettingsFromDialog() {
        activity?.application?.let { application ->
            adManager?.destroy(application)
        }
        settingsLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", requireContext().packageName, null)
        })
    }

    /**
     * Only a canceled result is handled. With media access the functions reload, without it the
     * ViewModel is told permission is missing. Any other result code does nothing.
     */
    private fun onSettingsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_CANCELED) {
            activity?.let { activity ->
                if (PermissionUtil.hasMedia(activity)) {
                    loadFunctions()
                    return
                }
                videoViewModel.setPermissionGranted(false)
            }
        }
    }

    override fun onRefresh() {
        refreshData()
        // The spinner is cleared right away instead of waiting for the reload to finish.
        binding.swipeRefresh.isRefreshing = false
    }

    /**
     * Pages are built once in init. The list's order fixes what each position shows.
     */
    inner class ToggleFragmentAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
        private val fragments = mutableListOf<Fragment>()
        /**
         * Page instances are created once per adapter and returned from createFragment. Pages the
         * fragment manager restored are never created here, so getFragment looks up the page the
         * pager shows by its tag first. Position 0 is the video list and position 1 is the
         * folders page.
         */
        init {
            fragments.clear()
            fragments.add(VideoListFragment.newInstance())
            fragments.add(FolderFragment.newInstance())
        }

        /**
         * Returns the prebuilt instance, so a position beyond 1 throws.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]

        override fun getItemCount(): Int = fragments.size

        /**
         * FragmentStateAdapter tags each page "f" plus its item id. Example: position 1 looks up
         * "f1" and falls back to the list's own instance if no fragment has that tag.
         */
        fun getFragment(position: Int): Fragment =
            activity?.supportFragmentManager?.findFragmentByTag("f${getItemId(position)}") ?: fragments[position]
    }

    companion object {
        /**
         * The simple class name, exposed through getTag for callers that need a tag for this
         * fragment.
         */
        private val TAG = ToggleFragment::class.java.simpleName

        fun getTag(): String = TAG

        /**
         * Creates the fragment with no arguments, since none of its state comes from a Bundle.
         */
        fun newInstance(): ToggleFragment {
            return ToggleFragment()
        }
    }
}
