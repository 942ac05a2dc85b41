/*
 * Base of the library pages. Each subclass supplies how to read its items, build its adapter and
 * handle a tap. onCreateView builds the page, starts the first load and registers for the app's
 * change broadcasts. reload runs load on a single worker thread and posts the result to the main
 * thread. There, show refills the shared items list and either binds a new adapter or notifies the
 * existing one.
 */
package fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fenvaro.music.player.R;
import fenvaro.music.player.widget.DeepDefaultTitle;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;
import listener.TitleActionListener;
import music.playlist.picker.BaseFragment;
import util.EqualizerSettings;

/**
 * A library page: a list loaded off the main thread, shown as a grid (view mode 0) or a list (1),
 * with an empty state. A detail page (argument "title") shows a title bar whose back closes it.
 * It reloads on the broadcasts that the app sends when songs, playlists or favourites change.
 */
public abstract class ListPageFragment extends BaseFragment {
    /**
     * The adapter from createAdapter holds this same list, so show fills it in place rather than
     * replacing it.
     */
    protected final List items = new ArrayList();
    protected RecyclerView recyclerView;
    private View emptyView, progressBar;
    private int viewMode;
    /**
     * One worker thread, so loads run one after another in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the view is gone; the check skips the reload then.
            if (getView() != null) reload(false);
        }
    };

    /** Reads the page's items; runs off the main thread. */
    protected abstract List load(Context context);

    protected abstract BaseQuickAdapter createAdapter(int viewMode);

    protected abstract void onItemClick(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.library_list_page, container, false);
        recyclerView = root.findViewById(R.id.rv);
        emptyView = root.findViewById(R.id.empty_view);
        progressBar = root.findViewById(R.id.progress_bar);
        // Without a title argument the title bar is left as the layout has it.
        String title = getArguments() == null ? null : getArguments().getString("title");
        if (title != null) {
            DeepDefaultTitle titleBar = root.findViewById(R.id.title);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitleText(title);
            titleBar.setHomeIcon(true);
            titleBar.setEqIcon(false);
            titleBar.setSearchIcon(false);
            titleBar.setMenuIcon(false);
            titleBar.setTitleOnClickListener(new TitleActionListener() {
                @Override
                public void onBackClick() {
                    // For a page added by openDetail, popping the back stack removes the page.
                    getParentFragmentManager().popBackStack();
                }

                @Override
                public void onMultiSelectClick() {
                    onSelectClick();
                }
            });
        }
        viewMode = EqualizerSettings.getInstance(getActivity()).getViewMode();
        reload(true);
        IntentFilter filter = new IntentFilter("android.intent.action.ui.recent.fragment.action");
        filter.addAction("android.intent.action.ui.state.action");
        filter.addAction("android.intent.action.ui.playlist.fragment.action");
        filter.addAction("android.intent.action.ui.list_notifiy.action");
        filter.addAction("rename_notify_activity");
        // Registered here and unregistered in onDestroyView, so each view's lifetime has one
        // registration.
        ContextCompat.registerReceiver(getActivity(), changeReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        return root;
    }

    /** The title bar's select button on a detail page. */
    protected void onSelectClick() {
    }

    public void reload(boolean showProgress) {
        if (showProgress) progressBar.setVisibility(View.VISIBLE);
        // The application context is taken now, on the main thread, so the worker never reads the
        // fragment's context after it may have detached.
        Context context = getContext().getApplicationContext();
        executor.execute(() -> {
            List list = load(context);
            // Views and the adapter are changed only on the main thread, so the result is posted
            // there.
            main.post(() -> show(list));
        });
    }

    public void reload(boolean showProgress, boolean finishIfEmpty) {
        reload(showProgress);
    }

    private void show(List list) {
        // A load that finishes after the view is destroyed is dropped.
        if (getView() == null) return;
        progressBar.setVisibility(View.GONE);
        items.clear();
        items.addAll(list);
        dataLoaded = true;
        // The first result binds the adapter and layout manager; later results notify the existing
        // adapter.
        if (recyclerView.getAdapter() == null) bind();
        else recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 0 shows a grid, 1 a list; the choice is kept for the next time. */
    public void applyFilter(int mode) {
        viewMode = mode;
        EqualizerSettings.getInstance(getActivity()).setViewMode(mode);
        // Without a view the mode is only stored. The next onCreateView reads it back from the
        // settings.
        if (getView() != null) bind();
    }

    private void bind() {
        BaseQuickAdapter adapter = createAdapter(viewMode);
        adapter.setOnItemClickListener((a, v, position) -> onItemClick(position));
        // Mode 1 gives a list. Any other value, 0 included, gives a two-column grid.
        recyclerView.setLayoutManager(viewMode == 1 ? new WrapContentLinearLayoutManager(getActivity())
                : new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
    }

    /** Opens a detail page over the library's tabs. */
    protected void openDetail(Fragment page) {
        // The page is added, not replaced, so the tabs below stay alive, and back removes it.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page)
                .addToBackStack(null).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(changeReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued load finish; show drops its result if the view is gone.
        executor.shutdown();
    }
}
