// Stand-in for the app's changed copy of com.miguelcatalan:materialsearchview (not served): the
// members the app calls. A query field over a result list of the device's songs whose title
// matches what is typed; closing it tells the PlayDismissListener.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import listener.PlayDismissListener;

public class MaterialSearchView extends LinearLayout {
    private final EditText query;
    private final ArrayAdapter<String> results;
    private PlayDismissListener dismissListener;
    private boolean open;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF202020);
        setVisibility(GONE);
        query = new EditText(context);
        query.setTextColor(0xFFFFFFFF);
        addView(query);
        results = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(results);
        list.setOnItemClickListener((p, v, position, id) -> closeSearch());
        addView(list);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void filter(String text) {
        results.clear();
        if (!text.isEmpty()) {
            try (Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.TITLE + " LIKE ?",
                    new String[]{"%" + text + "%"}, MediaStore.Audio.Media.TITLE)) {
                while (c != null && c.moveToNext()) results.add(c.getString(0));
            } catch (RuntimeException ignored) {
            }
        }
        results.notifyDataSetChanged();
    }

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
        if (dismissListener != null) dismissListener.onPlayDismiss();
    }
}
