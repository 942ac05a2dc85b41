package fenvaro.music.player.adapter;

import android.content.Intent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import fenvaro.music.player.R;
import listener.PlaylistEventListener;
import model.TrackItem;
import playback.PlaybackController;
import util.AppUtils;
import util.ImageLoader;
import util.NotificationHelper;

/**
 * The track rows of the library pages. In select mode a tap toggles a track in
 * PlaybackController's selection; the library screen hears of select mode and of the count
 * through broadcasts. The playing track's title is highlighted.
 */
public class TrackAdapter extends BaseQuickAdapter<TrackItem, BaseViewHolder> {
    private final int source;
    private final long playlistId;
    private final int mode;
    private PlaylistEventListener listener;
    private List selectedItems = new ArrayList();
    private boolean loadComplete;

    public TrackAdapter(int layoutResId, List data, int source, long playlistId, int mode) {
        super(layoutResId, data);
        this.source = source;
        this.playlistId = playlistId;
        this.mode = mode;
    }

    @Override
    protected void convert(BaseViewHolder helper, TrackItem item) {
        // Read on every bind, so rebinding after a song change moves the highlight.
        TrackItem current = PlaybackController.getCurrentSong();
        boolean playing = current != null && current.getId() == item.getId();
        // The selection is PlaybackController's shared list; contains relies on TrackItem's
        // equals.
        boolean selected = PlaybackController.getSelectedTracks().contains(item);
        helper.setText(R.id.tv_track_title, item.getTitle())
                .setText(R.id.tv_track_artist, item.getArtist())
                .addOnClickListener(R.id.track_menu);
        helper.<android.widget.TextView>getView(R.id.tv_track_title).setTextColor(playing ? 0xFFFFD54F : 0xFFFFFFFF);
        // Tracks already in the playlist (add screen) are dimmed; selected rows are tinted.
        helper.itemView.setAlpha(selectedItems.contains(item) ? 0.5f : 1f);
        // 0 clears the tint on a recycled row.
        helper.itemView.setBackgroundColor(selected ? 0x553F51B5 : 0);
        // The menu button is hidden in select mode.
        helper.getView(R.id.track_menu).setVisibility(PlaybackController.isSelectMode() ? android.view.View.GONE : android.view.View.VISIBLE);
        ImageLoader.load(NotificationHelper.getArtworkUri(AppUtils.getContext(), 0, item.getId(), item.getAlbumId()), 2131231143,
                helper.getView(R.id.iv_track_artwork), AppUtils.dp2px(48), AppUtils.dp2px(48), false, false);
    }

    @Override
    public long getItemId(int position) {
        TrackItem item = getItem(position - getHeaderLayoutCount());
        // Header rows and positions past the data get -position - 1, so they stay distinct from
        // each other.
        return item == null ? -position - 1 : item.getId();
    }

    public void setListener(PlaylistEventListener listener) {
        this.listener = listener;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    /** The tracks already in the playlist that the add screen shows. */
    public void setSelectedItems(List items) {
        // The list given is kept as it is, then every row is rebound to redim.
        selectedItems = items;
        notifyDataSetChanged();
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
    }

    /** Starts select mode, or ends it and clears the selection. */
    public void toggleSelectMode(boolean isPlaylistDetail, long playlistId) {
        // Flips the shared mode; on leaving it, the selection is emptied before the rows rebind,
        // so no tint remains.
        boolean selectMode = !PlaybackController.isSelectMode();
        PlaybackController.setSelectMode(selectMode);
        if (!selectMode) PlaybackController.clearSelected();
        notifyDataSetChanged();
        // setPackage keeps this broadcast inside this app.
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.select_track_to_updata_ui")
                .setPackage(AppUtils.getContext().getPackageName())
                .putExtra("disPlaySelectTitle", selectMode)
                .putExtra("isPlaylistDetail", isPlaylistDetail)
                .putExtra("currentPlaylistId", playlistId));
        if (listener != null) listener.onSelectionModeChanged(selectMode);
    }

    public void toggleSelection(int position) {
        // position is an index into the data; the header count is added back below for the adapter
        // position.
        TrackItem item = getItem(position);
        if (item == null) return;
        List<TrackItem> selection = PlaybackController.getSelectedTracks();
        // remove returns false when the item is absent, so this one call toggles it.
        if (!selection.remove(item)) selection.add(item);
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    /** Selects every track, or clears the selection when all are selected already. */
    public void selectAll() {
        List<TrackItem> selection = PlaybackController.getSelectedTracks();
        // containsAll is true for empty data, so with no tracks the selection is simply cleared.
        boolean all = selection.containsAll(getData());
        selection.clear();
        // Cleared first, so select-all never adds a track twice.
        if (!all) selection.addAll(getData());
        notifyDataSetChanged();
        updateSelection(false, getData().size());
    }

    /** Tells the screen the selection size changed; total is the count of selectable tracks. */
    public void updateSelection(boolean clickTitleToSelectAll, int total) {
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.select_track_to_updata_num")
                .setPackage(AppUtils.getContext().getPackageName())
                .putExtra("isClickTitleToSelectAll", clickTitleToSelectAll)
                .putExtra("listSize", total));
    }
}
