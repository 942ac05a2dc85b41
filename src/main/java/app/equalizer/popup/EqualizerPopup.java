/*
 * Shows a full-width popup that lists sound-effect presets in a three-column grid, and turns the
 * chosen preset into playback-controller calls and stored equalizer settings. The constructor
 * builds the views, wires the listeners, then fills the list from a string array. The adapter
 * holds that same items list, so later refreshes clear and refill it in place. A tap goes through
 * onPresetClicked or togglePreset into selectPreset, which clears every effect with
 * resetEqualizer, applies one preset, updates the row flags and records the choice with
 * applyCurrentPreset. selectedIndex and the stored preset id are the shared state, with -1 meaning
 * no preset.
 */
package app.equalizer.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import fenvaro.music.player.R;
import fenvaro.music.player.adapter.SoundEffectAdapter;
import fenvaro.music.player.base.BaseApplication;

import listener.EqualizerListener;

import java.util.ArrayList;
import java.util.List;

import playback.PlaybackController;

import model.EffectItem;

import util.AppUtils;
import util.EqualizerSettings;
import util.ImageLoader;
import util.NotificationHelper;

/**
 * Popup window that holds the effect grid; it is also the adapter's EqualizerListener, so seek bar
 * events inside the rows come back here.
 */
public class EqualizerPopup extends BasePopup implements EqualizerListener {

    private RecyclerView effectList;

    private ImageView powerButton;

    private SoundEffectAdapter adapter;

    private ImageView closeButton;

    /**
     * Index of the active preset row, or -1 when none is active; resetEqualizer sets it to -1 and
     * selectPreset assigns it afterwards.
     */
    private int selectedIndex = -1;

    /**
     * Rows shown by the adapter; the adapter is built with this very list, so it must exist before
     * initViews, and refreshItems refills it rather than replacing it.
     */
    private List items;

    private View contentView;

    private Vibrator vibrator;

    private ImageView coverView;

    private Context context;
    /**
     * Stored equalizer state; getPresetId() == -1 is read as the effects being off, and
     * getLastPreset() is the preset that togglePreset restores.
     */
    private EqualizerSettings settings;

    /**
     * Ten band gains, five cut and five raised, used by preset 2; they are multiplied by 1000 when
     * written as band levels, so -6.5 becomes -6500.
     */
    private float[] clearGains = { -6.5f, -6.5f, -6.5f, -6.5f, -6.5f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f };

    /**
     * The reverse of clearGains, raising the first five bands and cutting the last five, used by
     * preset 1.
     */
    private float[] warmGains = { 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, -6.5f, -6.5f, -6.5f, -6.5f, -6.5f };



    /**
     * Wires the list rows and the two header buttons. A tap on a checked row only unchecks it; a
     * tap on any other row selects the preset at that row.
     */
    private void bindListeners() {

        BaseQuickAdapter.OnItemClickListener itemClickListener =
                (adapter, view, position) -> {
                    EffectItem item = (EffectItem) adapter.getData().get(position);
                    if (item.isChecked()) {
                        item.setChecked(false);
                        adapter.notifyItemChanged(position);
                    } else {
                        onPresetClicked(position);
                    }
                };

        BaseQuickAdapter.OnItemChildClickListener childClickListener =
                (adapter, view, position) -> {
                    int id = view.getId();
                    // A tap on the label of an expandable row flips its checked flag and redraws
                    // the list without changing the preset.
                    if (id == R.id.tv_effect_label) {
                        EffectItem item = (EffectItem) adapter.getData().get(position);
                        if (item.isExpandable()) {
                            toggleItemChecked(adapter, item);
                        } else {
                            onPresetClicked(position);
                        }
                    } else if (id == R.id.btn_effect_reset) {
                        // The reset button restores the defaults for that row's effect;
                        // resetEffectItem acts only for positions 3 to 5.
                        resetEffectItem(adapter, position);
                    }
                };

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(childClickListener);

        View.OnClickListener buttonClickListener = v -> {
            int id = v.getId();
            if (id == R.id.button_power) {
                togglePreset();
            } else if (id == R.id.button_close) {
                dismiss();
            }
        };

        powerButton.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
    }

    // Resets the adjustable effect at the given position to its default level
    private void resetEffectItem(BaseQuickAdapter adapter, int position) {
        // The seek bar is looked up in the row's view so its progress can be set to match the
        // stored default. Positions outside 3 to 5 fall through the switch and change nothing.
        SeekBar seekBar = (SeekBar) adapter.getViewByPosition(effectList, position, R.id.bass_seek_bar_1);
        switch (position) {
            case 3:
                PlaybackController.setBassBoostAndResume(0.18f, true);
                settings.setTrebleLevel(0.18f);
                seekBar.setProgress(60);
                settings.setVolumeLevel(60);
                settings.setVolumeProgress(60);
                break;
            case 4:
                settings.setLowToneActive(false);
                settings.setEffectActive(true);
                settings.setBassBoostActive(false);
                // The cast truncates toward zero, so the stored tone value is a whole number; the
                // same formula in case 5 gives 36*0.02-1 = -0.28, times 10 = -2.8, which is stored
                // as -2.
                float lowTonePitch = (int) ((60 * 0.02f - 1.0f) * 10.0f);
                settings.setToneValue(lowTonePitch);
                PlaybackController.setPitch(lowTonePitch);
                seekBar.setProgress(50);
                settings.setLowToneProgress(50);
                break;
            case 5:
                settings.setHighToneActive(false);
                settings.setEffectActive(true);
                settings.setBassBoostActive(false);
                float highTonePitch = (int) ((36 * 0.02f - 1.0f) * 10.0f);
                settings.setToneValue(highTonePitch);
                PlaybackController.setPitch(highTonePitch);
                seekBar.setProgress(120);
                settings.setHighToneProgress(120);
                break;
        }
    }

    /**
     * Acts as the power switch. A preset id of -1 means the effects are off, so it restores the
     * last saved preset; otherwise it clears everything. When both ids are -1 there is nothing to
     * restore, so the method returns and the icon is left as it is.
     */
    public void togglePreset() {
        boolean powerOn = settings.getPresetId() == -1;
        int lastPreset = settings.getLastPreset();

        if (powerOn && settings.getLastPreset() == -1) {
            return;
        }
        if (powerOn) {
            selectPreset(lastPreset, true);
        } else {
            clearSelection();
        }
        // The icon follows the new state, which is the opposite of powerOn.
        updatePowerIcon(!powerOn);
        adapter.notifyDataSetChanged();
    }

    public void loadCoverArt() {
        // With no current song or no settings the path is an empty string, so the loader falls
        // back to the placeholder drawable.
        ImageLoader.load((null != PlaybackController.getCurrentSong() && null != settings) ? NotificationHelper.getArtworkUri(AppUtils.getContext(), 0, PlaybackController.getCurrentSong().getId(), PlaybackController.getCurrentSong().getAlbumId()) : "", R.drawable.image9,
                coverView, 50, 3);
    }

    /**
     * Writes the stored settings for the preset in selectedIndex, while selectPreset drives
     * playback itself. It runs at the end of selectPreset and again on dismiss; with -1 only the
     * current preset is stored.
     */
    private void applyCurrentPreset() {
        int currentPresetIndex = selectedIndex;

        if (currentPresetIndex == 0) {
            enableBassBoost();

        } else if (currentPresetIndex == 1) {
            applyWarmGains();
        } else if (currentPresetIndex == 2) {
            applyClearGains();
        } else if (currentPresetIndex == 3) {
            enableBassBoost();
            restoreLevels();
        } else if (currentPresetIndex == 4) {

            // Tone id 40 is stored only while the low tone bar has not taken over; once that bar
            // is moved, applyLowTone switches the id to 38.
            if (!settings.isLowToneActive()) {
                settings.setToneId(40);
                settings.setEffectActive(true);
                settings.setToneId(40);
            }

        } else if (currentPresetIndex == 5) {

            // The same rule applies to the high tone row, with tone id 33.
            if (!settings.isHighToneActive()) {
                settings.setToneId(33);
                settings.setEffectActive(true);
                settings.setToneId(33);
            }
        }

        settings.setCurrentPreset(selectedIndex);
    }

    private void enableBassBoost() {
        settings.setBassLevel(60);
        settings.setBassEnabled(true);
    }

    private void restoreLevels() {
        // Rewrites the saved volume level and also uses it as the treble level.
        settings.setVolumeLevel(settings.getVolumeLevel());
        settings.setTrebleEnabled(true);
        settings.setTrebleLevel(settings.getVolumeLevel());
    }

    /**
     * Stores the clear gains as ten band levels, then sets preset id -1 and turns custom on.
     */
    private void applyClearGains() {

        settings.setBand0Level(clearGains[0] * 1000);
        settings.setBand1Level(clearGains[1] * 1000);
        settings.setBand2Level(clearGains[2] * 1000);
        settings.setBand3Level(clearGains[3] * 1000);
        settings.setBand4Level(clearGains[4] * 1000);
        settings.setBand5Level(clearGains[5] * 1000);
        settings.setBand6Level(clearGains[6] * 1000);
        settings.setBand7Level(clearGains[7] * 1000);
        settings.setBand8Level(clearGains[8] * 1000);
        settings.setBand9Level(clearGains[9] * 1000);
        settings.setPresetId(-1);
        settings.setCustomEnabled(true);
    }

    /**
     * Same as applyClearGains, but with the warm gains.
     */
    private void applyWarmGains() {


        settings.setBand0Level(warmGains[0] * 1000);
        settings.setBand1Level(warmGains[1] * 1000);
        settings.setBand2Level(warmGains[2] * 1000);
        settings.setBand3Level(warmGains[3] * 1000);
        settings.setBand4Level(warmGains[4] * 1000);
        settings.setBand5Level(warmGains[5] * 1000);
        settings.setBand6Level(warmGains[6] * 1000);
        settings.setBand7Level(warmGains[7] * 1000);
        settings.setBand8Level(warmGains[8] * 1000);
        settings.setBand9Level(warmGains[9] * 1000);
        settings.setPresetId(-1);
        settings.setCustomEnabled(true);


    }

    /**
     * A second tap on the active preset turns all effects off and calls updatePowerIcon(true), the
     * value initViews uses when the preset id is -1. Any other tap selects and saves that preset.
     */
    private void onPresetClicked(int position) {
        if (settings.getPresetId() != -1 && selectedIndex == position) {

            clearSelection();
            adapter.notifyDataSetChanged();
            updatePowerIcon(true);
        } else {
            selectPreset(position, true);
            updatePowerIcon(false);
        }

    }

    /**
     * Applies one preset to playback. resetEqualizer runs first so that only this preset's effects
     * stay on. Because it also sets selectedIndex to -1, the index is assigned only after the
     * preset's own calls. With persist true the index is also passed to savePreset.
     */
    private void selectPreset(int position, boolean persist) {
        resetEqualizer(position);

        if (position == 0) {

            PlaybackController.setVirtualizerAndResume(0.1f, true);

            settings.setBassEnabled(true);


        } else if (position == 1) {

            applyWarmBands();


        } else if (position == 2) {
            applyClearBands();
        } else if (position == 3) {

            PlaybackController.setVirtualizerAndResume(0.1f, true);
            // The saved volume level is divided by 300, so a level of 60 gives a bass strength of
            // 0.2.
            float strength = settings.getVolumeLevel() / 300.0f * 100.0f * 0.01f;

            PlaybackController.setBassBoostAndResume(strength, true);


        } else if (position == 4) {

            // If the low tone bar was moved earlier, its saved progress is replayed through
            // applyLowTone; otherwise the fixed preset 40 is applied. The flag is cleared first,
            // and applyLowTone does not set it again.
            if (settings.isLowToneActive()) {
                settings.setLowToneActive(false);

                applyLowTone(settings.getLowToneProgress());
            } else {
                PlaybackController.setPreset(40, null, true);

                settings.setEffectActive(true);
            }

        } else if (position == 5) {

            if (settings.isHighToneActive()) {
                settings.setHighToneActive(false);

                applyHighTone(settings.getHighToneProgress());
            } else {
                PlaybackController.setPreset(33, null, true);

                settings.setEffectActive(true);
            }
        }

        selectedIndex = position;

        // Only the chosen row stays selected, and every other row is also unchecked.
        for (int i = 0; i < items.size(); i++) {

            if (position == i) {
                ((EffectItem) adapter.getItem(i)).setSelected(true);
            } else {
                ((EffectItem) adapter.getItem(i)).setSelected(false);
                ((EffectItem) adapter.getItem(i)).setChecked(false);
            }

        }
        adapter.notifyDataSetChanged();
        vibrateIfEnabled();

        settings.setCurrentPreset(selectedIndex);

        if (persist) {
            settings.savePreset(selectedIndex);
        }
        // applyCurrentPreset then writes the stored settings for the same index.
        applyCurrentPreset();
    }


    private void toggleItemChecked(BaseQuickAdapter adapter, EffectItem item) {
        item.setChecked(!item.isChecked());
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes the warm gains to playback, the raw value as the effect value and the value times
     * 1000 as the band level. Play state is refreshed once, after all ten bands.
     */
    private void applyWarmBands() {

        for (int i = 0; i < 10; i++) {
            PlaybackController.setEffectValue(i, warmGains[i]);
            PlaybackController.setBandLevel(i, warmGains[i] * 1000);


        }

        PlaybackController.refreshPlayState();
    }

    /**
     * Same as applyWarmBands, but with the clear gains.
     */
    private void applyClearBands() {

        for (int i = 0; i < 10; i++) {
            PlaybackController.setEffectValue(i, clearGains[i]);
            PlaybackController.setBandLevel(i, clearGains[i] * 1000);


        }

        PlaybackController.refreshPlayState();
    }

    /**
     * An argument of true picks the on drawable and false picks the off drawable.
     */
    private void updatePowerIcon(boolean enabled) {
        int resId = enabled ? R.drawable.ic_btn_equa_on : R.drawable.ic_btn_equa_off;
        powerButton.setImageDrawable(AppUtils.getDrawable(resId));
    }

    private void vibrateIfEnabled() {

        if (settings.isVibrationEnabled()) {
            // The pattern is no delay followed by 5 ms of vibration, and -1 means it does not
            // repeat.
            vibrator.vibrate(new long[] { 0, 5 }, -1);
        }
    }

    private void onSeekBarProgress(boolean fromUser, int position, int progress) {
        // Values that arrive with fromUser false are applied to playback. Values with fromUser
        // true only store the volume progress, and for the other positions nothing happens.
        if (!fromUser) {
            if (position == 3) {
                applyLoudness(progress);
            } else if (position == 4) {
                settings.setLowToneActive(true);
                applyLowTone(progress);
            } else if (position == 5) {
                settings.setHighToneActive(true);
                applyHighTone(progress);
            }
        } else {
            if (position == 3) {
                settings.setVolumeLevel(progress);
                settings.setVolumeProgress(progress);
            } else {
                return;
            }
        }
    }

    /**
     * Switches playback to preset 38 if it is not already active, then turns the progress into a
     * pitch. The integer division happens first: progress 182 gives 332*100/332 = 100, then
     * 100*0.02-1 = 1, times 10 = 10.
     */
    private void applyLowTone(int progress) {
        if (PlaybackController.getPresetId() != 38) {
            settings.setToneId(38);
            settings.setEffectActive(false);

            PlaybackController.setPreset(38, null, true);
        }
        if (!settings.isBassBoostActive()) {
            settings.setBassBoostActive(true);
        }
        Log.e("changeToneLow", "dataDegree:" + progress);
        float pitch = (int) ((((progress + 150) * 100 / 332) * 0.02f - 1.0f) * 10.0f);
        PlaybackController.setPitch(pitch);
        settings.setToneValue(pitch);
        settings.setLowToneProgress(progress);
    }

    /**
     * Works like applyLowTone, but the progress has no 150 offset. Progress 166 gives 16600/332 =
     * 50 and 50*0.02-1 = 0, so the pitch is 0; progress 332 gives a pitch of 10.
     */
    private void applyHighTone(int progress) {
        if (PlaybackController.getPresetId() != 38) {
            settings.setToneId(38);
            settings.setEffectActive(false);
            PlaybackController.setPreset(38, null, true);
        }
        if (!settings.isBassBoostActive()) {
            settings.setBassBoostActive(true);
        }
        Log.e("changeToneLow", "dataDegree:" + progress);
        float pitch = progress * 100 / 332 * 0.02f - 1.0f;
        pitch = (int) (10.0f * pitch);
        PlaybackController.setPitch(pitch);
        settings.setToneValue(pitch);
        settings.setHighToneProgress(progress);
    }

    private void initVibrator() {
        vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Also loads selectedIndex from the stored preset id, so it must run after settings
        // exists.
        selectedIndex = settings.getPresetId();
    }



    private void initViews() {
        // The layout is inflated without a parent, and configureWindow needs contentView, so it
        // runs right after.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_equalizer, null);
        configureWindow();

        coverView = contentView.findViewById(R.id.albumArt);

        // Change animations are turned off on the list's item animator, so notifyItemChanged
        // updates a row in place without a cross-fade.
        effectList = contentView.findViewById(R.id.recyclerViewEffects);
        closeButton = contentView.findViewById(R.id.button_close);

        ((SimpleItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);

        powerButton = contentView.findViewById(R.id.button_power);
        ((SimpleItemAnimator) effectList.getItemAnimator()).setSupportsChangeAnimations(false);

        effectList.setLayoutManager(new GridLayoutManager(context, 3));
        // The adapter gets the items list itself, which refreshItems fills later, and gets this
        // popup as the listener for seek bar events.
        adapter = new SoundEffectAdapter(R.layout.item_sound_effect, items);
        adapter.setEqualizerListener(this);
        adapter.setHasStableIds(true);
        effectList.setAdapter(adapter);
        // initVibrator reads settings, which the constructor creates before it calls initViews.
        initVibrator();

        updatePowerIcon(settings.getPresetId() == -1);
    }

    /**
     * Bass strength is progress divided by 332, so 166 gives 100*166/332*0.01 = 0.5. The raw
     * progress is stored as the treble level.
     */
    private void applyLoudness(float progress) {

        float strength = 100.0f * progress / 332.0f * 0.01f;

        PlaybackController.setBassBoostAndResume(strength, true);
        settings.setTrebleLevel(progress);
    }

    /**
     * Sets the popup to full screen width and to the height of its content, makes it focusable and
     * lets outside touches dismiss it. PopupWindow needs a background for outside touches to
     * dismiss it on older Android versions, and the empty BitmapDrawable provides one.
     */
    private void configureWindow() {
        setWidth(AppUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.AnimationPreview);

    }

    /**
     * Turns every effect off and clears the selected and checked flags on every row; the callers
     * redraw the list afterwards.
     */
    private void clearSelection() {
        resetEqualizer(-1);
        for (int i = 0; i < items.size(); i++) {

            ((EffectItem) adapter.getItem(i)).setSelected(false);
            ((EffectItem) adapter.getItem(i)).setChecked(false);

        }
    }


    // Turns every effect off except the one at exceptMode
    private void resetEqualizer(int exceptMode) {
        // Mode 0 keeps bass on and mode 3 keeps treble on. An exceptMode of -1 turns both off.
        if (exceptMode != 0) {

            PlaybackController.setVirtualizerAndResume(-96, true);

            settings.setBassEnabled(false);
        }
        if (exceptMode != 3) {

            PlaybackController.setEffectStrength(0);
            settings.setTrebleEnabled(false);
        }

        // After the per-effect switches, the equalizer is paused, custom bands are turned off,
        // preset 38 is applied, and the tone and preset fields are stored to match.
        PlaybackController.pauseEqualizer();

        settings.setCustomEnabled(false);
        PlaybackController.setPreset(38, null, true);

        settings.setEffectActive(false);
        settings.setBassBoostActive(false);
        settings.setToneId(38);
        settings.setCurrentPreset(-1);
        settings.setReferenceFrequency(13230);
        settings.setFadeLevel(30);

        // A tone pitch is reset only if one of the tone bars was active. The low tone stores
        // (15*0.02-1)*10 = -7 and the high tone stores -2, and the playback pitch goes to 0 in
        // both cases.
        if (settings.isLowToneActive()) {
            settings.setToneValue((int) ((15 * 0.02f - 1.0f) * 10.0f));
            PlaybackController.setPitch(0.0f);
        } else if (settings.isHighToneActive()) {
            settings.setToneValue((int) ((36 * 0.02f - 1.0f) * 10.0f));
            PlaybackController.setPitch(0.0f);
        }
        PlaybackController.resetEffect();
        PlaybackController.resetSurround();

        PlaybackController.resetScene();
        PlaybackController.resetStereo();
        PlaybackController.resetChannel();
        PlaybackController.refreshPlayState();

        // Callers that select a preset set selectedIndex again after this.
        selectedIndex = -1;
    }

    /**
     * Rebuilds the rows from the sound_effect_string array, one row per name with the name's index
     * as its id, and marks the row that matches the stored preset id; with -1 no row is selected.
     */
    public void refreshItems() {
        if (null != items) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        selectedIndex = settings.getPresetId();
        String[] itemNames = AppUtils.getStringArray(R.array.sound_effect_string);
        for (int i = 0; i < itemNames.length; i++) {
            EffectItem item = new EffectItem();
            item.setId(i);
            item.setName(itemNames[i]);

            if (i == selectedIndex) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
                item.setChecked(false);
            }
            items.add(item);
        }

        updatePowerIcon(selectedIndex == -1);
        adapter.notifyDataSetChanged();
    }

    /**
     * items and settings are created before initViews because the adapter and initVibrator use
     * them; refreshItems runs last because it needs the adapter.
     */
    public EqualizerPopup(Context context) {
        super(context);
        items = new ArrayList();
        settings = new EqualizerSettings(AppUtils.getContext());
        this.context = context;
        initViews();
        bindListeners();
        refreshItems();
    }

    @Override
    public void showAt(View anchor) {
        super.showAt(anchor);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (BaseApplication.adjustNothingEnabled && BaseApplication.adjustNothingSupported) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // The y offset is the negative of the anchor's screen y, read just above.
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setOnDismissListener(onDismissListener);

        // The cover art is loaded only after the window is shown.
        loadCoverArt();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position) {
        int barProgress = seekBar.getProgress();
        // The item's position is passed on, and the seek bar's own
        // progress is passed as the value.
        onSeekBarProgress(true, position, barProgress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar, int position) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, int position, int progress, boolean fromUser) {
        // A short buzz marks each release before the value is applied.
        vibrateIfEnabled();
        int barProgress = seekBar.getProgress();
        // The item's position is passed on, and the current seek bar progress is
        // passed as the value. The false flag makes the change take effect on playback.
        onSeekBarProgress(false, position, barProgress);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Rewrites the stored settings for the current preset when the popup closes, after the
        // base onDismiss has run.
        applyCurrentPreset();
    }
}
