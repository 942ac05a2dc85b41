/*
 * Shows the current play queue as a list of titles in a PopupWindow. refreshData copies the queue
 * from PlaybackController into items, and notifyChanged copies their titles into the adapter.
 * attach must run before show, because attach builds the adapter, the list and the popup. The
 * callback dims the host window to half while the popup shows, restores it on dismiss, and hears
 * which row was tapped.
 */
package menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import listener.WindowCallback;
import model.TrackItem;
import playback.PlaybackController;

/**
 * The more-menu of the library: the play queue, shown in a popup at the menu button. Tapping a
 * track plays it; the host dims its window while the popup is open and hears each item click.
 */
public class PopupHelper {
    private Activity activity;
    private final boolean fullWidth;
    private WindowCallback callback;
    private final List<TrackItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private PopupWindow popup;

    public PopupHelper(Activity activity, Boolean fullWidth) {
        this.activity = activity;
        this.fullWidth = fullWidth;
    }

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    public List<TrackItem> getItems() {
        return items;
    }

    /** Reads the play queue again. */
    public void refreshData() {
        items.clear();
        List<TrackItem> queue = PlaybackController.getCurrentQueue();
        // A null queue leaves the list empty.
        if (queue != null) items.addAll(queue);
    }

    public void notifyChanged() {
        // Before attach there is no adapter, so only items changes; attach copies the titles in
        // then.
        if (adapter == null) return;
        adapter.clear();
        for (TrackItem item : items) adapter.add(item.getTitle());
        adapter.notifyDataSetChanged();
    }

    public void attach(Activity activity) {
        this.activity = activity;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        notifyChanged();
        ListView list = new ListView(activity);
        list.setBackgroundColor(0xFF303030);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Plays a copy of items from the tapped row, so a later refreshData does not alter the
            // list handed over.
            PlaybackController.playList(position, new ArrayList<>(items));
            if (callback != null) callback.onMenuItemClick(position);
        });
        popup = new PopupWindow(list, fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(() -> {
            if (callback != null) callback.setWindowAlpha(1f);
        });
    }

    public void show(View anchor) {
        // The popup is placed at the window's top-right, offset down by the anchor's bottom edge,
        // not placed next to the anchor itself.
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, anchor.getBottom());
        if (callback != null) callback.setWindowAlpha(0.5f);
    }

    public void dismiss() {
        // Does nothing before attach or when the popup is not showing.
        if (popup != null && popup.isShowing()) popup.dismiss();
    }
}
