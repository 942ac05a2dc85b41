/*
 * Base of the song pages. It binds the songs to a TrackAdapter whose rows open a popup menu, and
 * it answers that menu's events. A tap toggles the song's selection when the playback controller
 * is in select mode. Otherwise it plays the whole page from the tapped song with looping on, then
 * broadcasts so the pages redraw. Edits are broadcast to the other screens and the notification. A
 * deletion removes the song and reloads the page quietly.
 */
package fragment;

import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import fenvaro.music.player.R;
import fenvaro.music.player.adapter.TrackAdapter;
import listener.PlaylistEventListener;
import listener.TrackEventListener;
import menu.TrackPopupMenu;
import model.TrackItem;
import playback.PlaybackController;
import util.AppUtils;
import util.NotificationHelper;

/** A page of songs: a tap plays the list from that song, or in select mode selects it. */
public abstract class TrackPageFragment extends ListPageFragment implements TrackEventListener, PlaylistEventListener {
    /**
     * Set by each createAdapter, so it stays null until the first load binds. onSelectClick checks
     * for that.
     */
    public TrackAdapter adapter;

    @Override
    protected BaseQuickAdapter createAdapter(int viewMode) {
        adapter = new TrackAdapter(R.layout.library_track_row, items, 0, 0L, viewMode);
        adapter.setListener(this);
        adapter.setOnItemChildClickListener((a, view, position) -> {
            // The tapped row's child view anchors the menu. The menu gets the position and the
            // whole item list, and it reports back to this page.
            TrackPopupMenu menu = new TrackPopupMenu(getActivity(), 0, view);
            menu.setData(position, items);
            menu.setListener(this);
            menu.show();
        });
        return adapter;
    }

    @Override
    protected void onItemClick(int position) {
        if (PlaybackController.isSelectMode()) {
            adapter.toggleSelection(position);
            // After the toggle, the adapter recounts the selection against the page's item count.
            adapter.updateSelection(false, items.size());
        } else {
            PlaybackController.setLooping(true);
            // The queue is a copy, so a later reload that clears items does not change what plays.
            PlaybackController.playList(position, new ArrayList<>(items));
            // The pages redraw their rows, the playing one marked, as after a tap in TracksFragment.
            AppUtils.getContext().sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
        }
    }

    @Override
    protected void onSelectClick() {
        if (adapter == null) return;
        adapter.toggleSelectMode(false, 0L);
        // The select bar counts this page's selection from the start, as on the other detail pages.
        adapter.updateSelection(false, items.size());
    }

    @Override
    public void onSelectionModeChanged(boolean selectMode) {
    }

    @Override
    public void onTrackUpdated(TrackItem track) {
        // Tells the other pages, the notification and the widgets, as TracksFragment does; this
        // page reloads on rename_notify_activity too.
        PlaybackController.updateSongInfo(getActivity(), track);
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.detail_update_page").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.notify_notification").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("update_widget").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("rename_notify_activity").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.sendRefresh(getActivity());
    }

    @Override
    public void onTrackAction(long id, int type) {
        NotificationHelper.handleTrackAction(getActivity(), id, type, 0);
    }

    @Override
    public void onTrackChanged(int action, long id, int type, String path) {
        NotificationHelper.updateAdapter(adapter, action, id);
    }

    @Override
    public void onTrackMenuAction(int action, long id, int type, String title) {
        NotificationHelper.addToPlaylist(getActivity(), action, id, type, title);
    }

    @Override
    public void onTrackDeleted(long id) {
        PlaybackController.deleteSong(getActivity().getApplicationContext(), id);
        // Reloads after the delete call, without the progress bar.
        reload(false);
    }
}
