/*
 * Binds the rows of the top-rated list with each track's title and artist. The menu button is
 * registered for the adapter's child click callback.
 */
package fenvaro.music.player.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import fenvaro.music.player.R;
import model.TrackItem;

/** The rows of the top-rated list: title, artist and the menu button. */
public class TopRateAdapter extends BaseQuickAdapter<TrackItem, BaseViewHolder> {
    public TopRateAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TrackItem item) {
        // addOnClickListener sends taps on the menu button to the adapter's child click handler
        // instead of the row's click handler.
        helper.setText(R.id.tv_track_title, item.getTitle())
                .setText(R.id.tv_track_artist, item.getArtist())
                .addOnClickListener(R.id.track_menu);
    }
}
