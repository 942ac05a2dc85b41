/*
 * Binds the effect rows of the equalizer popup. Each row shows its label, and only expandable,
 * checked rows show a reset button and a slider. The slider's range and starting value come from
 * EqualizerSettings, chosen by the item's id. User drags and touch start and stop are forwarded to
 * the EqualizerListener together with that id.
 */
package fenvaro.music.player.adapter;

import android.view.View;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import fenvaro.music.player.R;

import listener.EqualizerListener;

import model.EffectItem;

import util.AppUtils;
import util.EqualizerSettings;

/**
 * The equalizer popup's effects. A selected effect shows lit; a checked one (positions 3 to 5)
 * shows its slider, whose events go to the EqualizerListener with the item's position.
 */
public class SoundEffectAdapter extends BaseQuickAdapter<EffectItem, BaseViewHolder> {
    /**
     * When this is null, slider events are dropped.
     */
    private EqualizerListener equalizerListener;

    public SoundEffectAdapter(int layoutResId, List<EffectItem> data) {
        super(layoutResId, data);
    }

    public void setEqualizerListener(EqualizerListener equalizerListener) {
        this.equalizerListener = equalizerListener;
    }

    @Override
    public long getItemId(int position) {
        // The item's id serves as the stable row id and, in convert, as the slider's position
        // code.
        return getItem(position).getId();
    }

    @Override
    protected void convert(BaseViewHolder helper, EffectItem item) {
        helper.setText(R.id.tv_effect_label, item.getName());
        helper.getView(R.id.tv_effect_label).setSelected(item.isSelected());
        helper.addOnClickListener(R.id.tv_effect_label, R.id.btn_effect_reset);
        // A row opens only when it is both expandable and checked; otherwise the reset button and
        // slider are hidden.
        boolean open = item.isExpandable() && item.isChecked();
        helper.getView(R.id.btn_effect_reset).setVisibility(open ? View.VISIBLE : View.GONE);
        SeekBar seekBar = helper.getView(R.id.bass_seek_bar_1);
        seekBar.setVisibility(open ? View.VISIBLE : View.GONE);
        if (!open) return;
        // This is the item's id, not the adapter position: 3 is volume, 4 is low tone, and
        // anything else is high tone.
        int position = item.getId();
        EqualizerSettings settings = new EqualizerSettings(AppUtils.getContext());
        // A recycled slider may still hold a listener for another item. Clearing it keeps the
        // setMax and setProgress below from reaching that listener.
        seekBar.setOnSeekBarChangeListener(null);
        // The low tone slider runs 0..182, the others 0..332 (a knob's sweep).
        seekBar.setMax(position == 4 ? 182 : 332);
        seekBar.setProgress(position == 3 ? settings.getVolumeLevel()
                : position == 4 ? settings.getLowToneProgress() : settings.getHighToneProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only changes made by the user are forwarded, so programmatic updates stay
                // silent.
                if (fromUser && equalizerListener != null) equalizerListener.onProgressChanged(bar, position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (equalizerListener != null) equalizerListener.onStartTrackingTouch(bar, position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The final progress is passed along, with true as the last argument.
                if (equalizerListener != null) equalizerListener.onStopTrackingTouch(bar, position, bar.getProgress(), true);
            }
        });
    }
}
