// Stand-in for the app's changed copy of com.miguelcatalan:materialsearchview (not served): the
// members the app calls. A query field with a close control over a result list of the device's
// songs whose title matches what is typed; a tapped result plays through PlaybackController,
// closes the search and tells the PlayDismissListener.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenvaro.music.player.R;
import listener.PlayDismissListener;
import model.TrackItem;
import playback.PlaybackController;
import repository.PlaylistRepository;

public class MaterialSearchView extends LinearLayout {
    private final EditText query;
    private final ArrayAdapter<String> results;
    private List<TrackItem> found = new ArrayList<>();
    private PlayDismissListener dismissListener;
    private boolean open;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF202020);
        setVisibility(GONE);
        LinearLayout bar = new LinearLayout(context);
        addView(bar);
        query = new EditText(context);
        query.setTextColor(0xFFFFFFFF);
        bar.addView(query, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(context);
        close.setText(R.string.close);
        close.setTextColor(0xFFFFFFFF);
        close.setPadding(16, 16, 16, 16);
        close.setOnClickListener(v -> closeSearch());
        bar.addView(close);
        results = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(results);
        list.setOnItemClickListener((p, v, position, id) -> {
            PlaybackController.setLooping(true);
            PlaybackController.playList(position, found);
            closeSearch();
            if (dismissListener != null) dismissListener.onPlayDismiss();
        });
        addView(list);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void filter(String text) {
        results.clear();
        found = text.isEmpty() ? new ArrayList<>() : PlaylistRepository.queryTracks(getContext(),
                MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + text + "%"}, MediaStore.Audio.Media.TITLE);
        for (TrackItem track : found) results.add(track.getTitle());
        results.notifyDataSetChanged();
    }

    /**
     * The flag is ignored and no voice button ever appears, whereas in the library passing true
     * shows a voice-search button when speech recognition is available on the device.
     */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setPlayDismissListener(PlayDismissListener listener) {
        dismissListener = listener;
    }

    public void showSearch() {
        open = true;
        setVisibility(VISIBLE);
        query.requestFocus();
    }

    public void closeSearch() {
        if (!open) return;
        open = false;
        query.setText("");
        setVisibility(GONE);
    }
}
