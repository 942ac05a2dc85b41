/*
 * Binds album rows in a BaseQuickAdapter list. Artwork loads from the media store's album art URI
 * at 48 by 48 dp. getItemId gives header rows distinct negative ids.
 */
package fenvaro.music.player.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import fenvaro.music.player.R;
import model.AlbumItem;
import util.AppUtils;
import util.ImageLoader;

/** The album rows: name, artist and number of songs, artwork and the menu button. */
public class AlbumAdapter extends BaseQuickAdapter<AlbumItem, BaseViewHolder> {
    public AlbumAdapter(int layoutResId, List data, int mode) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlbumItem item) {
        helper.setText(R.id.tv_album_name, item.getName())
                .setText(R.id.tv_album_info, item.getArtist() + " · " + item.getSongCount())
                .addOnClickListener(R.id.album_menu);
        // The artwork URI ends with the album id, and the image is loaded at 48 dp in both
        // directions.
        ImageLoader.load("content://media/external/audio/albumart/" + item.getId(), 2131231143,
                helper.getView(R.id.iv_album_art), AppUtils.dp2px(48), AppUtils.dp2px(48), false, false);
    }

    @Override
    public long getItemId(int position) {
        // Adapter positions include header rows, so the header count is subtracted to get the data
        // index. getItem returns null outside the data.
        AlbumItem item = getItem(position - getHeaderLayoutCount());
        // Rows with no item get -position-1, so position 0 gives -1 and position 1 gives -2, and
        // no two such rows share an id.
        return item == null ? -position - 1 : item.getId();
    }
}
