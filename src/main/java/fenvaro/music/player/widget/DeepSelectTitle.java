package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvaro.music.player.R;
import listener.TitleActionListener;

/**
 * The select bar shown in select mode: back, the "(n)" count, select all, and the play, add to
 * playlist, delete and (on a playlist page) remove actions.
 */
public class DeepSelectTitle extends LinearLayout {
    private final TextView count, selectAll, remove;
    private TitleActionListener listener;

    public DeepSelectTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Starts hidden until show(true, …) is called.
        setVisibility(GONE);
        // The back button's view is not kept, because only the count, select all and remove change
        // later.
        button(R.string.lib_back, v -> listener.onBackClick());
        count = new TextView(context);
        count.setTextColor(0xFFFFFFFF);
        count.setSingleLine();
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Weight 1 gives the count all spare width; single line keeps the bar's height fixed.
        addView(count, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        selectAll = button(R.string.lib_select_all, v -> listener.onSelectAllClick());
        button(R.string.lib_play, v -> listener.onPlayClick());
        button(R.string.add_to_playlist, v -> listener.onAddToPlaylistClick());
        button(R.string.lib_delete, v -> listener.onDeleteClick());
        remove = button(R.string.lib_remove, v -> listener.onRemoveClick());
    }

    private TextView button(int text, OnClickListener click) {
        TextView action = new TextView(getContext());
        action.setText(text);
        action.setTextColor(0xFFFFFFFF);
        // Small enough that the count and every action, Remove too, fit one line of a 320 dp wide screen.
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Narrow side padding, in pixels, so all actions fit beside the count.
        action.setPadding(4, 16, 4, 16);
        action.setOnClickListener(v -> {
            if (listener != null) click.onClick(v);
        });
        addView(action);
        return action;
    }

    public void setSelectTitleOnClickListener(TitleActionListener listener) {
        this.listener = listener;
    }

    /** Shown in select mode; the remove action only on a playlist page. */
    public void show(boolean display, boolean playlistDetail) {
        setVisibility(display ? VISIBLE : GONE);
        // Remove's visibility is set even while the bar is hidden, so it is right when next shown.
        remove.setVisibility(playlistDetail ? VISIBLE : GONE);
    }

    public void setSelectAll(boolean allSelected, String label) {
        count.setText(label);
        selectAll.setSelected(allSelected);
        // Select all turns amber while every item is selected. The label is shown exactly as
        // given.
        selectAll.setTextColor(allSelected ? 0xFFFFD54F : 0xFFFFFFFF);
    }
}
