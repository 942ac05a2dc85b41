package fenvaro.music.player.widget.recyclerview_fastscroll.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The library's list view: a RecyclerView with its scrollbar shown. */
public class FastScrollRecyclerView extends RecyclerView {
    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super reads the attributes, so the scrollbar shows whatever the layout XML
        // says.
        setVerticalScrollBarEnabled(true);
    }
}
