/*
 * Drives the equalizer screen: ten band sliders, bass and virtualizer knobs, three on/off switches
 * and a preset list, all mirrored to PlaybackController and persisted through EqualizerSettings.
 * onCreateView creates the settings and handler, then inflates the layout; binding, setup and
 * listener wiring wait for the first global layout of eqView, so view fields stay null until then.
 * A slider position maps to dB as progress*0.3-15 and is sent to playback and to
 * presetList.bandLevels in thousandths of a dB; presets come back through the EqPresetCallback
 * methods and run the inverse mapping. Any user-made change resets the stored visualizer preset to
 * -1.
 */
package app.equalizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fenvaro.music.player.R;
import fenvaro.music.player.widget.ArcProgressView;
import fenvaro.music.player.widget.AutoMoveView;
import fenvaro.music.player.widget.CmEQView;
import fenvaro.music.player.widget.PullPopuList;
import fenvaro.music.player.widget.RotatView;
import fenvaro.music.player.widget.SwitchLayout;
import fenvaro.music.player.widget.VerticalSeekBar;

import callback.EqPresetCallback;
import callback.EqSwitchCallback;

import playback.PlaybackController;

import util.WeakFragmentHandler;

import listener.BooleanCallback;

import util.EqualizerSettings;

/**
 * Registers itself on presetList in bindViews, so preset choices and level edits from the list
 * reach applyPreset through the two callback methods near the end.
 */
public class EqualizerFragment extends Fragment implements EqPresetCallback {

    private View rootView;
    private SwitchLayout eqSwitch, bassSwitch, virtualizerSwitch;
    private VerticalSeekBar eqBand0, eqBand1, eqBand2, eqBand3, eqBand4, eqBand5, eqBand6,
            eqBand7, eqBand8, eqBand9;
    private AutoMoveView autoMoveView0, autoMoveView1, autoMoveView2, autoMoveView3, autoMoveView4,
            autoMoveView5, autoMoveView6, autoMoveView7, autoMoveView8, autoMoveView9;
    /**
     * Index-aligned with eqBands: autoMoveViews[i] follows eqBands[i]. Both arrays are built in
     * bindViews and are null before the first layout.
     */
    private AutoMoveView[] autoMoveViews;
    private VerticalSeekBar[] eqBands;
    private RotatView bassKnob, virtualizerKnob;
    private ArcProgressView bassArc, virtualizerArc, bassArcBackground, virtualizerArcBackground;
    private PullPopuList presetList;

    /**
     * Created in onCreateView and set to null in onDestroyView; every poster checks for null so
     * touches after the view is gone post nothing.
     */
    private Handler handler;
    private CmEQView eqView;
    private Vibrator vibrator;
    /**
     * Set true when a band drag starts and false at the start of applyPreset; only while it is
     * true do slider progress changes move the matching AutoMoveView.
     */
    private boolean dragging = false;
    private EqualizerSettings settings;
    /**
     * These runnables are final fields, so handler.removeCallbacks matches the instance posted
     * earlier and repeated touches leave at most one pending toast for each.
     */
    private final Runnable bassHintRunnable = () -> Toast.makeText(requireContext(), String.format(getString(R.string.toast_active), getString(R.string.text_bassboost)), Toast.LENGTH_SHORT).show();
    private final Runnable virtualizerHintRunnable = () -> Toast.makeText(requireContext(), String.format(getString(R.string.toast_active), getString(R.string.text_virtualizer)), Toast.LENGTH_SHORT).show();
    private final Runnable eqHintRunnable = () -> Toast.makeText(requireContext(), String.format(getString(R.string.toast_active), "EQUALIZER"), Toast.LENGTH_SHORT).show();

    /**
     * Pattern {0, 5}: no initial wait, then 5 ms of vibration; repeat index -1 means it plays
     * once. vibrator is set by initVibrator in bindViews, before listeners that call this are
     * attached.
     */
    private void vibrateTick() {
        if (settings.isVibrationEnabled()) {
            vibrator.vibrate(new long[]{0, 5}, -1);
        }
    }

    /**
     * Runs from bindViews and again from onResume. The bass and virtualizer steps also push the
     * stored enabled state and level to playback, not just to the views.
     */
    private void setupViews() {
        setupSwitchTypes();
        setupArcs();
        setupKnobs();
        setupVirtualizerSwitch();
        setupBassSwitch();
        setupEqSwitch();
    }

    /**
     * Called after setupViews in bindViews, so knobs and arcs already hold their restored
     * positions when these listeners attach.
     */
    private void bindListeners() {
        setupBandListeners();

        bassKnob.setOnChangeListener(bassKnobListener);
        virtualizerKnob.setOnChangeListener(virtualizerKnobListener);

        BooleanCallback bassKnobTouchCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean isChecked) {
                // The callback reports whether the knob is enabled; false means it was touched
                // while its switch is off, so the switch animates and a hint toast is scheduled
                // 200 ms later.
                if (!isChecked) {
                    bassSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(bassHintRunnable);
                        handler.postDelayed(bassHintRunnable, 200L);
                    }
                }
            }
        };
        BooleanCallback virtualizerKnobTouchCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean isChecked) {
                if (!isChecked) {
                    virtualizerSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(virtualizerHintRunnable);
                        handler.postDelayed(virtualizerHintRunnable, 200L);
                    }
                }
            }
        };
        bassKnob.setTouchCallback(bassKnobTouchCallback);
        virtualizerKnob.setTouchCallback(virtualizerKnobTouchCallback);
    }

    /**
     * Used when the virtualizer is switched off: keeps the knob position in settings and sends
     * -96, the same floor applyVirtualizerKnob uses for low levels.
     */
    private void syncVirtualizerDegree(){
        settings.setVirtualizerDegree(virtualizerKnob.getDegree());
        PlaybackController.setVirtualizerAndResume(-96, true);
    }

    /**
     * Used when bass boost is switched off: keeps the knob position and sends a strength of 0.
     */
    private void syncBassDegree(){
        settings.setBassDegree(bassKnob.getDegree());
        PlaybackController.setEffectStrength(0);
    }

    /**
     * Playback is started or paused before the flag is saved. A user turning the EQ off first
     * persists the current sliders and knobs through saveAll, then disables every band.
     */
    private void onEqSwitchChanged(boolean isChecked, boolean fromUser) {
        if (isChecked) PlaybackController.startEqualizer(); else PlaybackController.pauseEqualizer();
        settings.setEqualizerEnabled(isChecked);

        if (!isChecked) {
            if (fromUser) {
                saveAll();
            }
            // Disable all EQ bands
            for (int i = 0; i < eqBands.length; i++) {
                eqBands[i].setEnabled(false);
            }
        } else {
            // Re-enable EQ bands
            if (presetList != null) {
                presetList.refresh(false);
            }
            for (int i = 0; i < eqBands.length; i++) {
                eqBands[i].setEnabled(true);
            }
        }
        presetList.setPullViewEnabled(isChecked);
        Context context = getContext();
        // The stored visualizer preset is checked here, before notifySettingsChanged sets it to
        // -1; swapping the two steps would keep the broadcast from ever being sent.
        if (fromUser && context != null && settings.getVisualizerPreset() >= 0) {
            context.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.reset_change"));
        }
        notifySettingsChanged(fromUser);
    }

    /**
     * onRotate only redraws the arc and ticks the vibrator on each step; playback and settings
     * change once, on release.
     */
    private final RotatView.OnChangeListener bassKnobListener = new RotatView.OnChangeListener() {
        @Override
        public void onRotateEnd(float degree) {
            applyBassKnob(degree);
            settings.setBassDegree(bassKnob.getDegree());
            notifySettingsChanged(true);
        }

        @Override
        public void onRotate(float degree) {
            bassArc.setDegree(degree);
            vibrateTick();
        }
    };

    private final RotatView.OnChangeListener virtualizerKnobListener = new RotatView.OnChangeListener() {
        @Override
        public void onRotateEnd(float degree) {
            applyVirtualizerKnob(degree);
            settings.setVirtualizerDegree(virtualizerKnob.getDegree());
            notifySettingsChanged(true);
        }

        @Override
        public void onRotate(float degree) {
            virtualizerArc.setDegree(degree);
            vibrateTick();
        }
    };

    /**
     * One instance serves all three switches, which setupSwitchTypes tells apart by type (1
     * equalizer, 2 virtualizer, 3 bass).
     */
    private final EqSwitchCallback switchCallback = new EqSwitchCallback() {
        @Override
        public void onEqualizerSwitch(boolean isChecked, boolean fromUser) {
            onEqSwitchChanged(isChecked, fromUser);
        }

        @Override
        public void onSurroundSwitch(boolean isChecked, boolean fromUser) {
            onVirtualizerSwitch(isChecked, fromUser);
        }

        @Override
        public void onBassBoostSwitch(boolean isChecked, boolean fromUser) {
            onBassSwitch(isChecked, fromUser);
        }
    };

    private void initVibrator() {
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Runs once, from the layout listener in inflateView. It needs settings from onCreateView, and
     * initVibrator must run before bindListeners because the listeners tick the vibrator.
     */
    private void bindViews() {
        eqSwitch = rootView.findViewById(R.id.switch1);
        bassSwitch = rootView.findViewById(R.id.switch3);
        virtualizerSwitch = rootView.findViewById(R.id.switch2);
        eqBand0 = rootView.findViewById(R.id.band0Slider);
        eqBand1 = rootView.findViewById(R.id.band1Slider);
        eqBand2 = rootView.findViewById(R.id.band2Slider);
        eqBand3 = rootView.findViewById(R.id.band3Slider);
        eqBand4 = rootView.findViewById(R.id.band4Slider);
        eqBand5 = rootView.findViewById(R.id.band5Slider);
        eqBand6 = rootView.findViewById(R.id.band6Slider);
        eqBand7 = rootView.findViewById(R.id.band7Slider);
        eqBand8 = rootView.findViewById(R.id.band8Slider);
        eqBand9 = rootView.findViewById(R.id.band9Slider);

        autoMoveView0 = rootView.findViewById(R.id.autoMove0);
        autoMoveView1 = rootView.findViewById(R.id.autoMove1);
        autoMoveView2 = rootView.findViewById(R.id.autoMove2);
        autoMoveView3 = rootView.findViewById(R.id.autoMove3);
        autoMoveView4 = rootView.findViewById(R.id.autoMove4);
        autoMoveView5 = rootView.findViewById(R.id.autoMove5);
        autoMoveView6 = rootView.findViewById(R.id.autoMove6);
        autoMoveView7 = rootView.findViewById(R.id.autoMove7);
        autoMoveView8 = rootView.findViewById(R.id.autoMove8);
        autoMoveView9 = rootView.findViewById(R.id.autoMove9);
        // Built in band order so index i here and in eqBands refer to the same band.
        autoMoveViews = new AutoMoveView[]{autoMoveView0, autoMoveView1, autoMoveView2, autoMoveView3, autoMoveView4, autoMoveView5, autoMoveView6, autoMoveView7, autoMoveView8, autoMoveView9};

        bassKnob = rootView.findViewById(R.id.knobViewBass);
        virtualizerKnob = rootView.findViewById(R.id.knobViewVirtualizer);
        virtualizerArc = rootView.findViewById(R.id.arcView1);
        bassArc = rootView.findViewById(R.id.arcView2);
        bassArcBackground = rootView.findViewById(R.id.arcViewBg2);
        virtualizerArcBackground = rootView.findViewById(R.id.arcViewBg1);

        eqBands = new VerticalSeekBar[]{eqBand0, eqBand1, eqBand2, eqBand3, eqBand4, eqBand5, eqBand6, eqBand7, eqBand8, eqBand9};

        presetList = rootView.findViewById(R.id.pullPopuList);
        presetList.setPresetCallBack(this);

        eqSwitch.setOnEqSwitchCallBack(switchCallback);
        bassSwitch.setOnEqSwitchCallBack(switchCallback);
        virtualizerSwitch.setOnEqSwitchCallBack(switchCallback);
        presetList.initPresets();
        initVibrator();
        setupViews();
        bindListeners();
    }

    private void inflateView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_equalizer, null);
        eqView = rootView.findViewById(R.id.cmRggbView);
        // The listener removes itself before calling bindViews, so binding happens exactly once
        // even though global layout fires on every layout pass.
        eqView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                eqView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                bindViews();
            }
        });
    }

    /**
     * The int cast truncates: with MAX_DEGREE 332, 60 degrees gives 20*60/332, about 3.6, so level
     * 3, and -96. The full 332 degrees gives level 20 and 0 dB.
     */
    private void applyVirtualizerKnob(float degree) {
        // Knob degree 0..332 maps to level 0..20. For example, 166 degrees gives level 10, which
        // gives 20*log10(0.5), about -6. Levels of 3 or less clamp to -96 to avoid log of small or
        // zero values.
        int level = (int) (20 * degree / RotatView.MAX_DEGREE);
        float gainDb = level <= 3 ? -96 : (float) (20.0 * Math.log10(level / 20.0));
        PlaybackController.setVirtualizerAndResume(gainDb, true);
    }

    /**
     * Reduces to degree/MAX_DEGREE, a strength from 0 to 1; with MAX_DEGREE 332, 166 degrees gives
     * 0.5.
     */
    private void applyBassKnob(float degree) {
        float strength = degree * 100 / RotatView.MAX_DEGREE * 0.01f;
        PlaybackController.setBassBoostAndResume(strength, true);
    }

    private void setupSwitchTypes() {
        eqSwitch.setType(1);
        bassSwitch.setType(3);
        virtualizerSwitch.setType(2);
    }

    private void setupArcs() {
        bassArcBackground.setImageResource(R.drawable.knob_arc_bg);
        virtualizerArcBackground.setImageResource(R.drawable.knob_arc_bg);

        // Set full arc as background
        bassArcBackground.setDegree(360);
        virtualizerArcBackground.setDegree(360);
    }

    /**
     * Knob and arc positions come from the knob degrees that saveKnobs writes, which are separate
     * settings from the bass and virtualizer degrees used for playback.
     */
    private void setupKnobs() {
        bassKnob.setArc(50);
        virtualizerKnob.setArc(50);

        bassKnob.setDegree(settings.getBassKnobDegree());
        virtualizerKnob.setDegree(settings.getVirtualizerKnobDegree());

        bassArc.setDegree(settings.getBassKnobDegree());
        virtualizerArc.setDegree(settings.getVirtualizerKnobDegree());
    }

    private void setupEqSwitch() {
        boolean eqEnabled = settings.isEqualizerEnabled();
        eqSwitch.setChecked(eqEnabled, false);
    }

    /**
     * Events not made by the user are dropped, since setupVirtualizerSwitch already applies the
     * stored state directly through setVirtualizerEnabled.
     */
    private void onVirtualizerSwitch(boolean isChecked, boolean fromUser) {
        if (!fromUser) return;

        setVirtualizerEnabled(isChecked);
        notifySettingsChanged(fromUser);
    }

    private void onBassSwitch(boolean isChecked, boolean fromUser) {
        if (!fromUser) return;

        setBassEnabled(isChecked);
        notifySettingsChanged(fromUser);
    }

    /**
     * Only user changes clear the visualizer preset; changes made while restoring state leave it
     * in place.
     */
    private void notifySettingsChanged(boolean fromUser) {
        if (fromUser) {
            settings.setVisualizerPreset(-1);
        }
    }

    private void setupVirtualizerSwitch() {
        boolean enabled = settings.isVirtualizerEnabled();

        virtualizerSwitch.setImageResource(enabled ? R.drawable.custom_switch_drawable_right
                : R.drawable.custom_switch_drawable_right_shadow);

        setVirtualizerEnabled(enabled);
        virtualizerSwitch.setChecked(enabled, false);
    }

    /**
     * Enabling applies the stored virtualizer degree to playback; disabling stores the current
     * knob degree and sends the -96 floor through syncVirtualizerDegree.
     */
    private void setVirtualizerEnabled(boolean enabled) {
        virtualizerArc.setEnabled(enabled);
        virtualizerKnob.setEnabled(enabled);

        int arcDrawable = enabled ? R.drawable.knob : R.drawable.knob_disable;
        virtualizerArc.setImageResource(arcDrawable);

        settings.setVirtualizerEnabled(enabled);

        if (enabled) {
            applyVirtualizerKnob(settings.getVirtualizerDegree());
        } else {
            syncVirtualizerDegree();
        }
    }

    private void setupBassSwitch() {
        boolean enabled = settings.isBassEnabled();

        bassSwitch.setImageResource(enabled ? R.drawable.custom_switch_drawable_right
                : R.drawable.custom_switch_drawable_right_shadow);

        setBassEnabled(enabled);
        bassSwitch.setChecked(enabled, false);
    }

    /**
     * Same steps as setVirtualizerEnabled, for bass boost: enabling applies the stored degree,
     * disabling stores the knob degree and sends strength 0.
     */
    private void setBassEnabled(boolean enabled) {
        bassArc.setEnabled(enabled);
        bassKnob.setEnabled(enabled);

        int arcDrawable = enabled ? R.drawable.knob : R.drawable.knob_disable;
        bassArc.setImageResource(arcDrawable);

        settings.setBassEnabled(enabled);

        if (enabled) {
            applyBassKnob(settings.getBassDegree());
        } else {
            syncBassDegree();
        }
    }

    private void setupBandListeners() {
        for (int i = 0; i < eqBands.length; i++) {
            // A final copy per pass, so each listener keeps its own band index instead of the loop
            // variable.
            final int band = i;
            eqBands[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // eqView numbers bands from 1, so slider i draws eqView band i+1; applyPreset
                    // uses the same offset.
                    int cmBand = band + 1;
                    eqView.setBandProgress(cmBand, progress);
                    if (dragging){
                        autoMoveViews[band].followSeekBar(eqBands[band], true);
                    }
                    vibrateTick();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    dragging = true;
                    notifySettingsChanged(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Releases while the EQ switch is off change nothing in playback; applyBand
                    // checks the switch again.
                    if (!eqSwitch.isChecked()) return;
                    applyBand(seekBar.getProgress(), band, true);
                    PlaybackController.refreshPlayState();
                    autoMoveViews[band].stopFollowing();
                }
            });

            // Touching a disabled slider animates the EQ switch and schedules the same kind of
            // delayed hint as the knobs.
            eqBands[i].setOnDisabledTouchListener(isEnabled -> {
                if (!isEnabled){
                    eqSwitch.playAnimation(requireContext());
                    if (handler != null){
                        handler.removeCallbacks(eqHintRunnable);
                        handler.postDelayed(eqHintRunnable, 200L);
                    }
                }
            });

        }
    }

    /**
     * Does nothing until bindViews has set eqSwitch, or while the switch is off. Progress 50 gives
     * 0 dB and progress 60 gives 3 dB, stored in bandLevels as 3000. applyPreset passes updateData
     * false, so applying a preset does not call presetList.onBandLevelsChanged.
     */
    private void applyBand(int progress, int bandIndex, boolean updateData) {
        if (eqSwitch == null) return;
        if (!eqSwitch.isChecked()) return;
        // Each progress step is 0.3 dB, starting at -15 dB
        float dbValue = progress * 0.3f - 15;
        PlaybackController.setEffectValue(bandIndex, dbValue);
        presetList.bandLevels[bandIndex] = dbValue * 1000f;
        PlaybackController.setBandLevel(bandIndex, presetList.bandLevels[bandIndex]);
        if (updateData) {
            presetList.onBandLevelsChanged();
        }
    }

    /**
     * Inverse of applyBand. levels[] must hold at least ten entries, in thousandths of a dB. For
     * example, 3000 gives (3+15)/0.3, which is 60: rounded, as the float quotient may fall just below.
     */
    private void applyPreset(float[] levels) {
        // Cleared so the setProgress calls below do not drag the AutoMoveViews along.
        dragging = false;
        // eqBands is null until the first layout has run bindViews.
        if (eqBands == null) return;
        for (int i = 0; i < eqBands.length; i++) {
            int progress = Math.round((levels[i] / 1000f + 15) / 0.3f);
            eqBands[i].setProgress(progress);
            // applyBand returns early when the EQ switch is off, so a preset applied then only
            // moves the sliders and eqView.
            applyBand(progress, i, false);
            eqView.setBandProgress(i + 1, progress);
        }
        PlaybackController.refreshPlayState();
    }

    // Callback Methods
    @Override
    public void onPresetSelected(int presetIndex, float[] levels) {
        applyPreset(levels);
    }

    @Override
    public void onPresetLevelsChanged(float[] levels) {
        applyPreset(levels);
    }

    /**
     * Only when the shown preset name is "Custom" are the ten slider levels stored, in the same
     * thousandths of a dB as applyBand, with the index set to -1; otherwise only the preset index
     * is saved. Any exception, including one from views not yet bound, is printed and ignored.
     */
    private void saveEqualizer() {
        try {
            if (presetList.presetNameView.getText().toString().trim().equals("Custom")) {
                presetList.presetIndex = -1;
                settings.setBand0Level((eqBand0.getProgress() * 0.3f - 15) * 1000);
                settings.setBand1Level((eqBand1.getProgress() * 0.3f - 15) * 1000);
                settings.setBand2Level((eqBand2.getProgress() * 0.3f - 15) * 1000);
                settings.setBand3Level((eqBand3.getProgress() * 0.3f - 15) * 1000);
                settings.setBand4Level((eqBand4.getProgress() * 0.3f - 15) * 1000);
                settings.setBand5Level((eqBand5.getProgress() * 0.3f - 15) * 1000);
                settings.setBand6Level((eqBand6.getProgress() * 0.3f - 15) * 1000);
                settings.setBand7Level((eqBand7.getProgress() * 0.3f - 15) * 1000);
                settings.setBand8Level((eqBand8.getProgress() * 0.3f - 15) * 1000);
                settings.setBand9Level((eqBand9.getProgress() * 0.3f - 15) * 1000);
                Log.e("eq", "save");
            }
            settings.setPresetIndex(presetList.presetIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the knob positions that setupKnobs restores; any exception is discarded.
     */
    private void saveKnobs() {
        try {
            settings.setBassKnobDegree(bassKnob.getDegree());
            settings.setVirtualizerKnobDegree(virtualizerKnob.getDegree());
        } catch (Exception e) {

        }
    }

    /**
     * Runs when the user switches the EQ off and from onDestroy.
     */
    private void saveAll(){
        saveEqualizer();
        saveKnobs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before inflateView because bindViews, run after layout, reads settings and posts
        // to the handler.
        settings = new EqualizerSettings(getActivity());
        handler = new WeakFragmentHandler(this);
        inflateView();
        return rootView;
    }

    /** The pager keeps this page while page 1 switches the effects: show the switches as they stand. */
    @Override
    public void onResume() {
        super.onResume();
        // eqSwitch is non-null only after bindViews, so a resume before the first layout skips
        // this.
        if (eqSwitch != null) setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView and still reads the bound views; both save methods catch
        // exceptions, so it returns normally even if binding never happened.
        saveAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending hint toasts; the null value makes later touch callbacks skip posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
