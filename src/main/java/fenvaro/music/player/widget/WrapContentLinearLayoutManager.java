/*
 * Lays out a vertical RecyclerView list like LinearLayoutManager, but ends a layout pass that
 * throws IndexOutOfBoundsException instead of letting it crash the app.
 */
package fenvaro.music.player.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical LinearLayoutManager that survives the list changing under a running layout. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The exception is swallowed, so that pass just stops where it failed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }
}
