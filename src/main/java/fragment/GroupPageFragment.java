/*
 * Shows string-array group rows in the album row layout: a name line, an info line, and a hidden
 * menu button.
 */
package fragment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import fenvaro.music.player.R;

/** A page of groups (artists, composers, folders, playlists): rows of {key, name, count}. */
public abstract class GroupPageFragment extends ListPageFragment {
    @Override
    protected BaseQuickAdapter createAdapter(int viewMode) {
        return new BaseQuickAdapter<String[], BaseViewHolder>(R.layout.library_album_row, items) {
            @Override
            protected void convert(BaseViewHolder helper, String[] item) {
                // Field 0, the key, is never shown. Field 1 is the name and field 2 is the info
                // line.
                helper.setText(R.id.tv_album_name, item[1]).setText(R.id.tv_album_info, item[2]);
                helper.getView(R.id.album_menu).setVisibility(android.view.View.GONE);
            }
        };
    }

    /**
     * Casts the stored row back to String[]. Subclasses read a tapped row's key and name through
     * it.
     */
    protected String[] item(int position) {
        return (String[]) items.get(position);
    }
}
