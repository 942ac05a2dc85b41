package music.playlist.picker;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * The base of the library's list pages: whether the first load finished, the grid's full-width
 * header row, and the mapping of list rows to play positions. The lists hold songs only (no ad
 * rows), so there are no extra rows to leave out.
 */
public class BaseFragment extends Fragment {
    /**
     * Set once the first load has finished.
     */
    public boolean dataLoaded;

    /** In a grid, the header row takes the whole width. */
    public void setupGrid(Context context, RecyclerView recyclerView, List list) {
        // Only grid layouts get a span lookup; other layout managers are left as they are.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // A BaseQuickAdapter puts its header rows first, so any position below the
                    // header count is a header and spans the full width. Every other cell takes
                    // one span.
                    boolean header = adapter instanceof BaseQuickAdapter
                            && position < ((BaseQuickAdapter) adapter).getHeaderLayoutCount();
                    return header ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /** Runs on the loading thread before the list is shown. */
    public void prepareTracks(List list) {
    }

    /** How many of size rows are not songs. */
    public int countExtraItems(int size) {
        // Always zero because the lists hold only songs.
        return 0;
    }

    /** The index in the play list of the song at a list position. */
    public int getPlayIndex(List list, int position) {
        // List position equals play position for the same reason.
        return position;
    }
}
