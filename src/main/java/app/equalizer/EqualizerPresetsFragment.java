/*
 * Drives an equalizer page made of twelve preset buttons, a bass level slider and a preamp slider,
 * bass, treble and volume knobs with matching arcs, and four on/off switches. onCreateView
 * inflates the layout and loads EqualizerSettings. It then places every control from stored
 * values, wires the listeners, and registers a reset broadcast receiver and a system-volume
 * watcher. User input goes to PlaybackController for sound and to EqualizerSettings for storage;
 * PlaybackController.setPreset reports back through presetListener, which presses the matching
 * button and, when asked, realigns the sliders. onDestroyView saves slider progress and releases
 * the handler, the receiver and the watcher.
 */
package app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fenvaro.music.player.R;
import fenvaro.music.player.widget.ArcProgressView;
import fenvaro.music.player.widget.PressButton;
import fenvaro.music.player.widget.RotatView;
import fenvaro.music.player.widget.SwitchLayout;
import fenvaro.music.player.widget.TouchSeekBar;

import listener.BooleanCallback;

import util.WeakFragmentHandler;

import callback.EqSwitchCallback;
import callback.PlayModeCallback;
import listener.SeekBarTouchCallback;
import listener.VolumeWatcher;

import playback.PlaybackController;

import util.AppUtils;
import util.EqualizerSettings;

/**
 * Every view field is filled in onCreateView; handler, resetReceiver and volumeWatcher are nulled
 * in onDestroyView, and the touch callbacks check handler for null before posting.
 */
public class EqualizerPresetsFragment extends Fragment {
    /**
     * Set in initSettings and used by initControls and the volume knob to read the current and
     * maximum STREAM_MUSIC volume.
     */
    private AudioManager audioManager;
    /**
     * A WeakFragmentHandler created in initSettings that runs the delayed toasts; onDestroyView
     * empties its queue and nulls it.
     */
    private Handler handler;
    /**
     * Created in initSettings, so no listener or sync method may run before that; read at startup
     * and on resume, written on every control change.
     */
    private EqualizerSettings settings;
    private Vibrator vibrator;
    private View rootView; // 根 View
    // 背景
    private ArcProgressView bassArcBackground, trebleArcBackground, volumeArcBackground;
    private ArcProgressView bassArc, trebleArc, volumeArc;
    // 旋钮
    private RotatView bassKnob, trebleKnob, volumeKnob;
    // 进度
    private TouchSeekBar bassSlider;
    private TouchSeekBar preampSlider;
    // EQ预设按钮
    private PressButton presetBassBooster, presetRock, presetVoice, presetElectronic, presetDance,
            presetClassical, presetSmallSpeakers, presetAcLounge, presetAcJazz, presetReggae,
            presetTechno, presetBallad; // 预设按钮
    private PressButton[] presetButtons; // 预设按钮
    Float sampleRate = 44100f;
    /**
     * Preamp slider progress is shifted by this before it reaches playback: 44100 × 0.7f truncated
     * gives 30870, so progress 0 sends 30870.0. initSettings recomputes the same value.
     */
    int preampOffset = (int) (sampleRate * 0.7f);
    /**
     * Preset id that setSliderControlsEnabled presses when a switch change is not from the user;
     * initSettings and onResume reload it from settings, so this default only lasts until then.
     */
    private int currentPreset = 38; // 当前预设，默认为38

    /**
     * Each toast runnable is posted 200 ms after a touch in bindListeners and calls
     * requireContext, so it must not run once the view is gone; onDestroyView clears the queue for
     * that reason.
     */
    private final Runnable preampToast = () -> Toast.makeText(requireContext(),
            String.format(getString(R.string.toggle_button_disabled_toast),
                    getString(R.string.dark)),
            Toast.LENGTH_SHORT).show();

    private final Runnable bassToast = () -> Toast.makeText(requireContext(),
                    String.format(getString(R.string.toggle_button_disabled_toast),
                            getString(R.string.dark)),
                    Toast.LENGTH_SHORT)
            .show();

    private final Runnable trebleToast = () -> Toast.makeText(requireContext(),
                    String.format(getString(R.string.toggle_button_disabled_toast),
                            getString(R.string.bright)),
                    Toast.LENGTH_SHORT)
            .show();

    private final Runnable volumeToast = () -> Toast.makeText(requireContext(),
                    String.format(getString(R.string.toggle_button_disabled_toast),
                            getString(R.string.volume)),
                    Toast.LENGTH_SHORT)
            .show();

    /**
     * Only the bass and volume arcs get an image here; the treble arc image is set by
     * setTrebleEnabled, and each switch handler swaps its arc to the selected image while the
     * switch is off.
     */
    private void applyArcImages() { // 应用弧形图片
        int resId = R.drawable.audio_cursor1_unselected;

        bassArc.setImageResource(resId); // 低音弧形图片
        volumeArc.setImageResource(resId); // 音量弧形图片
    }

    /**
     * Shows progress scaled to 0..15 with integer division: with a max of 100, progress 50 gives
     * 750 / 100 = 7. Pink text means the equalizer is on; the disabled colour means it is off.
     */
    private void updatePreampLabel(SeekBar seekBar, boolean isEnabled) {
        int preampProgress = seekBar.getProgress();
        int preampValue = (preampProgress * 15) / seekBar.getMax();

        preampLabel.setText(String.valueOf(preampValue));
        preampLabel.setTextColor(AppUtils.getColor(isEnabled ? R.color.new_industrial_pink : R.color.fenvaro_text_disabled_dark));
    }

    private void onPreampChanged(SeekBar seekBar, boolean isEnabled) {
        // The same value goes to playback and to settings: with the 30870 offset, progress 10
        // sends 30880.0. The label is then redrawn.
        float preampValue = seekBar.getProgress() + preampOffset;
        PlaybackController.setPreampLevel(preampValue);
        settings.setPreampLevel(preampValue);
        updatePreampLabel(seekBar, isEnabled); // 更新调整
    }

    /**
     * A single listener serves all four switches, which report through different methods. These
     * route to the equalizer, bass, treble and volume logic; the fromUser flag is passed on only
     * for the equalizer and treble.
     */
    EqSwitchCallback eqListener = new EqSwitchCallback() {
        @Override
        public void onLoudnessSwitch(boolean isChecked, boolean fromUser) {
            onEqualizerToggled(isChecked, fromUser);
        }

        @Override
        public void onSoundFieldSwitch(boolean isChecked, boolean fromUser) {
            setBassEnabled(isChecked);
        }

        @Override
        public void onElectronicSwitch(boolean isChecked, boolean fromUser) {
            setTrebleEnabled(isChecked, fromUser);
        }

        @Override
        public void onRockModeSwitch(boolean isChecked, boolean fromUser) {
            onVolumeSwitchChanged(isChecked);
        }
    }; // 均衡器、低音、高音和音量开关

    /**
     * Called from initControls and onResume, so changes made while this page was off screen are
     * picked up. The labels are recoloured, each knob is enabled to match its flag, and the shared
     * listener is attached before setChecked is called with false as the fromUser argument.
     */
    private void syncSwitches() {
        // 同步开关状态
        boolean eqEnabled = settings.isEqualizerEnabled();
        updateGainLabel(bassSlider, eqEnabled);
        updatePreampLabel(preampSlider, eqEnabled);

        eqSwitch.setOnEqSwitchCallBack(eqListener);
        eqSwitch.setChecked(eqEnabled, false);

        boolean bassEnabled = settings.isBassEnabled();
        bassKnob.setEnabled(bassEnabled);
        bassSwitch.setOnEqSwitchCallBack(eqListener);
        bassSwitch.setChecked(bassEnabled, false);

        boolean volumeEnabled = settings.isVolumeEnabled();
        volumeKnob.setEnabled(volumeEnabled);
        volumeSwitch.setOnEqSwitchCallBack(eqListener);
        volumeSwitch.setChecked(volumeEnabled, false);

        boolean trebleEnabled = settings.isTrebleEnabled();
        trebleKnob.setEnabled(trebleEnabled);
        trebleSwitch.setOnEqSwitchCallBack(eqListener);
        trebleSwitch.setChecked(trebleEnabled, false);
    }

    private void onBassChanged(SeekBar seekBar, boolean isEnabled) {
        // getMax() / 2 is integer division, and the subtraction is done in int before widening to
        // float, which centres the range on zero: with max 100, progress 30 gives -20.0 and
        // progress 50 gives 0.0.
        float bassValue = seekBar.getProgress() - seekBar.getMax() / 2;
        PlaybackController.setBassLevel(bassValue);
        settings.setBassLevel(bassValue);
        updateGainLabel(seekBar, isEnabled); // 更新增益标签
    }

    private void updateGainLabel(SeekBar seekBar, boolean isEnabled) {
        int gainProgress = seekBar.getProgress();
        // Same 0..15 integer scaling as the preamp label, applied to the bass level slider.
        int gainValue = (gainProgress * 15) / seekBar.getMax();
        gainLabel.setText(String.valueOf(gainValue));
        gainLabel.setTextColor(AppUtils.getColor(isEnabled ? R.color.new_industrial_pink : R.color.fenvaro_text_disabled_dark));
    }

    private void vibrateIfEnabled() {
        if (settings.isVibrationEnabled()) {
            // Pattern {0, 5} means no wait and then a 5 ms pulse; repeat index -1 plays it once.
            // It fires on every knob move and every enabled slider change, so it pulses many times
            // during a drag.
            vibrator.vibrate(new long[]{0, 5}, -1);
        }
    }

    private SeekBar.OnSeekBarChangeListener bassSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress reaches playback and settings only while the equalizer is on. initControls
            // sets the progress before bindListeners attaches this listener, so restoring the
            // sliders does not trigger it.
            boolean isEnabled = settings.isEqualizerEnabled();
            if (isEnabled) {
                onBassChanged(seekBar, isEnabled); // 根据进度更新低音设置
                vibrateIfEnabled();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            clearPresetSelection(true);
            // Grabbing a slider drops the stored preset selection and switches to preset 54. The
            // false flag stops presetListener from calling updateSeekBars, so the slider under the
            // finger is not moved. No button has type 54, so every preset button is released.
            PlaybackController.setPreset(54, presetListener, false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Mirrors bassSeekListener for the preamp slider, with onPreampChanged in place of
     * onBassChanged.
     */
    private SeekBar.OnSeekBarChangeListener preampSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isEnabled = settings.isEqualizerEnabled();
            if (isEnabled) {
                onPreampChanged(seekBar, isEnabled); // 根据进度更新前置放大设置
                vibrateIfEnabled();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            clearPresetSelection(true);
            PlaybackController.setPreset(54, presetListener, false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final RotatView.OnChangeListener bassKnobListener = new RotatView.OnChangeListener() {
        @Override
        public void onRotateEnd(float degree) {
            // 0 -> 332
            // 0 -> 100
            float value = (int) (degree * 100 / RotatView.MAX_DEGREE);
            // The final angle is truncated to 0..100 and then mapped to -1..1: at half of
            // RotatView.MAX_DEGREE the value is 50 and bass is 0.02 × 50 − 1 = 0.0; at the full
            // angle it is 1.0. Only the release is applied and saved, while onRotate just moves
            // the arc.
            float bassValue = 0.02f * value - 1;
            PlaybackController.setBass(bassValue);
            settings.setBass(bassValue);
        }

        @Override
        public void onRotate(float degree) {
            bassArc.setDegree(degree);
            vibrateIfEnabled();
        }
    };

    /**
     * Volume is applied on each move rather than on release and is never stored in settings;
     * initControls and the volume watcher read it back from the system instead.
     */
    private final RotatView.OnChangeListener volumeKnobListener = new RotatView.OnChangeListener() {
        @Override
        public void onRotateEnd(float degree) {

        }

        @Override
        public void onRotate(float degree) {
            volumeArc.setDegree(degree);
            // Scales the angle to the stream's volume steps with truncation: with 15 steps, half
            // of MAX_DEGREE gives 7.
            PlaybackController.setVolume((int) (degree * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / RotatView.MAX_DEGREE));
            vibrateIfEnabled();
        }
    };

    private final RotatView.OnChangeListener trebleKnobListener = new RotatView.OnChangeListener() {
        @Override
        public void onRotateEnd(float degree) {
            // Releasing the treble knob clears the stored preset selection before the new value is
            // applied.
            clearPresetSelection(true);

            // 0 -> 332
            float value = (int) (degree * 100 / RotatView.MAX_DEGREE);
            float trebleValue = 0.02f * value - 1;
            // Uses the same -1..1 mapping as bass, then multiplies by ten and truncates, so stored
            // treble is a whole number from -10 to 10: value 75 gives 0.5 and then 5.0, which is
            // sent as pitch.
            trebleValue = (int) (trebleValue * 10);
            PlaybackController.setPitch(trebleValue);
            settings.setTreble(trebleValue);
        }

        @Override
        public void onRotate(float degree) {
            trebleArc.setDegree(degree);
            vibrateIfEnabled();
        }
    };

    /**
     * Passed to PlaybackController.setPreset, which reports the chosen preset id back here.
     */
    private final PlayModeCallback presetListener = new PlayModeCallback() {
        @Override
        public void onPresetChanged(int type, boolean syncSliders) {
            // 遍历 presetButtons 根据类型设置按下状态
            for (int i = 0; i < presetButtons.length; i++) {
                // Only the button whose type equals the id is pressed. For an id that no button
                // carries, such as 54 or 38, every button is released.
                if (presetButtons[i].getType() == type) {
                    presetButtons[i].setPress(true); // 设置为按下状态
                } else {
                    presetButtons[i].setPress(false); // 设置为默认状态
                }
            }

            // 设置均衡器预设并同步滑块位置
            settings.setPreset(type); // 设置预设
            // False when a slider drag started the preset change, so the slider being dragged
            // keeps its position.
            if (syncSliders) { // 需要同步滑块时
                PlaybackController.updateSeekBars(settings, bassSlider, preampSlider); // 同步滑块
            }
        }
    };

    /**
     * Applies preset 49 with slider sync and leaves the stored preset selection as it is.
     */
    private void selectPreset49() {
        PlaybackController.setPreset(49, presetListener, true);
    }

    /**
     * Each selector from here down applies its preset with slider sync and then sets the stored
     * preset selection to -1 through clearPresetSelection.
     */
    private void selectPreset41() {
        PlaybackController.setPreset(41, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset48() {
        PlaybackController.setPreset(48, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset51() {
        PlaybackController.setPreset(51, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset35() {
        PlaybackController.setPreset(35, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset25() {
        PlaybackController.setPreset(25, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset34() {
        PlaybackController.setPreset(34, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset33() {
        PlaybackController.setPreset(33, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset40() {
        PlaybackController.setPreset(40, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset24() {
        PlaybackController.setPreset(24, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset32() {
        PlaybackController.setPreset(32, presetListener, true);
        clearPresetSelection(true);
    }

    private void selectPreset39() {
        PlaybackController.setPreset(39, presetListener, true);
        clearPresetSelection(true);
    }

    /**
     * Must run after setupPresetTypes, which fills presetButtons, and after initControls, so that
     * restoring slider positions does not reach the seek listeners.
     */
    private void bindListeners() {
        // 设置预设按钮点击监听器
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each view id maps to the same number that setupPresetTypes gives that button as
                // its type (preset_rock to 25, for example), so presetListener presses the button
                // that was tapped.
                int id = v.getId();
                if (id == R.id.preset_small_speakers) {
                    selectPreset39(); // 选择预设39
                } else if (id == R.id.preset_voice) {
                    selectPreset32(); // 选择预设32
                } else if (id == R.id.preset_classical) {
                    selectPreset35(); // 选择预设35
                } else if (id == R.id.preset_dance) {
                    selectPreset34(); // 选择预设34
                } else if (id == R.id.preset_electronic) {
                    selectPreset33(); // 选择预设33
                } else if (id == R.id.preset_rock) {
                    selectPreset25(); // 选择预设25
                } else if (id == R.id.preset_ballad) {
                    selectPreset51(); // 选择预设51
                } else if (id == R.id.preset_ac_lounge) {
                    selectPreset40(); // 选择预设40
                } else if (id == R.id.preset_ac_jazz) {
                    selectPreset41(); // 选择预设41
                } else if (id == R.id.preset_techno) {
                    selectPreset49(); // 选择预设49
                } else if (id == R.id.preset_reggae) {
                    selectPreset48(); // 选择预设48
                } else if (id == R.id.preset_bass_booster) {
                    selectPreset24(); // 选择预设24
                }
            }
        };


        presetBassBooster.setOnClickListener(clickListener);
        presetRock.setOnClickListener(clickListener);
        presetVoice.setOnClickListener(clickListener);
        presetElectronic.setOnClickListener(clickListener);
        presetDance.setOnClickListener(clickListener);
        presetClassical.setOnClickListener(clickListener);
        presetSmallSpeakers.setOnClickListener(clickListener);
        presetAcLounge.setOnClickListener(clickListener);
        presetAcJazz.setOnClickListener(clickListener);
        presetReggae.setOnClickListener(clickListener);
        presetTechno.setOnClickListener(clickListener);
        presetBallad.setOnClickListener(clickListener);

        // 设置低音旋钮监听器
        bassKnob.setOnChangeListener(bassKnobListener);

        // 设置音量旋钮监听器
        volumeKnob.setOnChangeListener(volumeKnobListener);

        // 设置高音旋钮监听器
        trebleKnob.setOnChangeListener(trebleKnobListener);

        // 均衡器关闭时触摸滑块：播放开关动画并提示
        SeekBarTouchCallback bassSliderTouchCallback = new SeekBarTouchCallback() {
            @Override
            public void onTouch(boolean isChecked) {
                // Touching a slider while the equalizer is off plays the equalizer switch
                // animation and shows a delayed toast. The toast is skipped once the handler has
                // been released in onDestroyView.
                if (!isChecked) {
                    eqSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(bassToast);
                        handler.postDelayed(bassToast, 200);
                    }
                }
            }
        };

        // Same pattern as the bass slider callback: any pending toast is removed before posting,
        // so rapid touches give one toast 200 ms after the last touch.
        SeekBarTouchCallback preampSliderTouchCallback = new SeekBarTouchCallback() {
            @Override
            public void onTouch(boolean isChecked) {
                if (!isChecked) {
                    eqSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(preampToast);
                        handler.postDelayed(preampToast, 200);
                    }
                }
            }
        };

        bassSlider.setOnSeekBarChangeListener(bassSeekListener);
        bassSlider.setTouchCallback(bassSliderTouchCallback);

        preampSlider.setOnSeekBarChangeListener(preampSeekListener);
        preampSlider.setTouchCallback(preampSliderTouchCallback);

        // 低音旋钮监听
        BooleanCallback bassKnobTouchCallback = new BooleanCallback() {
            // A knob touched while its own switch is off animates that switch, not the equalizer
            // switch, because the knobs depend on their own flags.
            @Override
            public void onResult(boolean isEnable) {
                if (!isEnable) {
                    bassSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(bassToast);
                        handler.postDelayed(bassToast, 200);
                    }
                }
            }
        };

        // 高音旋钮监听
        BooleanCallback trebleKnobTouchCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean isEnable) {
                if (!isEnable) {
                    trebleSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(trebleToast);
                        handler.postDelayed(trebleToast, 200);
                    }
                }
            }
        };

        bassKnob.setTouchCallback(bassKnobTouchCallback);
        trebleKnob.setTouchCallback(trebleKnobTouchCallback);

        // Touching a preset button while the equalizer is off animates the equalizer switch and
        // reuses the preamp toast.
        BooleanCallback presetTouchCallback = new BooleanCallback() {
            @Override
            public void onResult(boolean isChecked) {
                if (!isChecked) {
                    eqSwitch.playAnimation(requireContext());
                    if (handler != null) {
                        handler.removeCallbacks(preampToast);
                        handler.postDelayed(preampToast, 200);
                    }
                }
            }
        };

        for (PressButton button : presetButtons) {
            button.setTouchCallback(presetTouchCallback);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView(); // 调用父类方法

        // 保存设置
        if (bassSlider != null) {
            // Raw progress is saved so that initControls can restore the sliders when the preset
            // selection is -1.
            settings.setBassProgress(bassSlider.getProgress());
        }

        if (preampSlider != null) {
            settings.setPreampProgress(preampSlider.getProgress());
        }

        // Unregistered from the current activity when there is one; the field is nulled either
        // way, so a second pass does nothing.
        if (resetReceiver != null) {
            Context context = getActivity();
            if (context != null) {
                context.unregisterReceiver(resetReceiver);
            }
            resetReceiver = null;
        }

        if (volumeWatcher != null) {
            volumeWatcher.unregister(getContext());
            volumeWatcher = null;
        }

        // Dropping every queued message keeps pending toasts from calling requireContext after the
        // view is destroyed, and null tells the touch callbacks that the handler is released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs after inflateViews because setupPresetTypes needs the preset buttons already found;
     * initControls and bindListeners rely on the settings, handler and audioManager set here.
     */
    private void initSettings() {
        handler = new WeakFragmentHandler(this); // 初始化 Handler
        settings = new EqualizerSettings(getActivity()); // 初始化均衡器设置
        preampOffset = (int) (sampleRate * 0.7f);
        currentPreset = settings.getPreset(); // 获取当前均衡器预设

        setupPresetTypes(); // 设置预设按钮的类型

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); // 获取音频管理器
    }

    /**
     * eqSwitch is looked up only here, so syncSwitches and the touch callbacks depend on
     * inflateViews having called this. The other three switches were already found in inflateViews
     * and are looked up again.
     */
    private void bindPresetButtons() {
        // 绑定预设按钮
        presetBassBooster = rootView.findViewById(R.id.preset_bass_booster); // 低音增强
        presetRock = rootView.findViewById(R.id.preset_rock); // 摇滚
        presetVoice = rootView.findViewById(R.id.preset_voice); // 人声
        presetElectronic = rootView.findViewById(R.id.preset_electronic); // 电子
        presetDance = rootView.findViewById(R.id.preset_dance); // 舞曲
        presetClassical = rootView.findViewById(R.id.preset_classical); // 古典
        presetSmallSpeakers = rootView.findViewById(R.id.preset_small_speakers); // 小喇叭
        presetAcLounge = rootView.findViewById(R.id.preset_ac_lounge); // 交流休息室
        presetAcJazz = rootView.findViewById(R.id.preset_ac_jazz); // 交流爵士
        presetReggae = rootView.findViewById(R.id.preset_reggae); // 雷格
        presetTechno = rootView.findViewById(R.id.preset_techno); // 音乐技术
        presetBallad = rootView.findViewById(R.id.preset_ballad); // 民谣

        // 绑定开关

        eqSwitch = rootView.findViewById(R.id.eq_switch);
        eqSwitch.setType(4);

        bassSwitch = rootView.findViewById(R.id.bass_switch);
        bassSwitch.setType(5);

        volumeSwitch = rootView.findViewById(R.id.volume_switch);
        volumeSwitch.setType(6);

        trebleSwitch = rootView.findViewById(R.id.treble_switch);
        trebleSwitch.setType(7);
    }

    /**
     * The byte values must match the ids the selectPreset methods pass, because onPresetChanged and
     * setSliderControlsEnabled find buttons by comparing getType() with the preset number.
     */
    private void setupPresetTypes() {
        // 设置预设按钮类型
        presetBassBooster.setType((byte) 24);
        presetRock.setType((byte) 25);
        presetVoice.setType((byte) 32);
        presetElectronic.setType((byte) 33);
        presetDance.setType((byte) 34);
        presetClassical.setType((byte) 35);
        presetSmallSpeakers.setType((byte) 39);

        presetAcLounge.setType((byte) 40);
        presetAcJazz.setType((byte) 41);
        presetReggae.setType((byte) 48);
        presetTechno.setType((byte) 49);
        presetBallad.setType((byte) 51);

        // Array order only sets iteration order in onPresetChanged and setSliderControlsEnabled;
        // buttons are matched by type.
        presetButtons = new PressButton[]{presetBassBooster, presetRock, presetVoice, presetElectronic,
                presetDance, presetClassical, presetSmallSpeakers, presetAcLounge, presetAcJazz, presetReggae,
                presetTechno, presetBallad
        }; // 添加所有预设按钮到数组
    }

    /**
     * Non-null from registerReceivers until onDestroyView.
     */
    private ResetReceiver resetReceiver;

    private void registerReceivers() {
        // 注册均衡器重置接收器
        resetReceiver = new ResetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fenvaro.music.equalizer.visualizer.reset_change");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // From API 33, registerReceiver takes an export flag; RECEIVER_EXPORTED lets
            // broadcasts from other apps reach the receiver too. With no activity, nothing is
            // registered but the field stays set.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(resetReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(resetReceiver, intentFilter);
            }
        }

        // 初始化音量监听
        volumeWatcher = new VolumeWatcher(getContext());
        volumeWatcher.register(getContext()); // 注册

        // 系统音量变化时同步音量旋钮
        volumeWatcher.setOnVolumeChangeListener(connected -> {
            try {
                // Float division gives a 0..1 share of the maximum, which is scaled to the knob's
                // full angle: volume 5 of 15 gives a third of MAX_DEGREE. Knob and arc are moved
                // together, and any exception is printed and swallowed.
                float volumePercentage = (volumeWatcher.getVolume() * 1.0f / volumeWatcher.getMaxVolume()); // 获取音量百分比
                float volumeAngle = volumePercentage * RotatView.MAX_DEGREE; // 计算音量角度
                volumeKnob.setDegree(volumeAngle);
                volumeArc.setDegree(volumeAngle);
            } catch (Exception e) {
                e.printStackTrace(); // 输出异常信息
            }
        });
    }

    /**
     * Inflates with no parent and finds each widget except the preset buttons and the equalizer
     * switch, which bindPresetButtons handles; the vibrator comes from the activity's system
     * services.
     */
    private void inflateViews() {
        rootView = View.inflate(getActivity(), R.layout.frag_equalizer3, null);

        // bind widget
        bassArcBackground = rootView.findViewById(R.id.arc_bg_bass); // 低音弧形
        trebleArcBackground = rootView.findViewById(R.id.arc_bg_treble); // 高音弧形
        volumeArcBackground = rootView.findViewById(R.id.arc_bg_volume); // 音量弧形

        bassKnob = rootView.findViewById(R.id.adjustable_knob_bass);
        volumeKnob = rootView.findViewById(R.id.adjustable_knob_volume);
        trebleKnob = rootView.findViewById(R.id.adjustable_knob_treble);

        bassSlider = rootView.findViewById(R.id.bass_level_slider);
        preampSlider = rootView.findViewById(R.id.preamp_level_slider);

        bassArc = rootView.findViewById(R.id.arc_bass);
        volumeArc = rootView.findViewById(R.id.arc_volume);
        trebleArc = rootView.findViewById(R.id.arc_treble);

        bassSwitch = rootView.findViewById(R.id.bass_switch);
        volumeSwitch = rootView.findViewById(R.id.volume_switch);
        trebleSwitch = rootView.findViewById(R.id.treble_switch);

        gainLabel = rootView.findViewById(R.id.gain_level_label);
        preampLabel = rootView.findViewById(R.id.booster_level_label);

        bindPresetButtons();

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE); // 获取振动器
    }

    /**
     * Arc backgrounds and images are set first, then the angles. The sliders are placed before
     * bindListeners runs, so no seek listener fires.
     */
    private void initControls() {
        setArcBackgrounds(); // 设置背景样式
        applyArcImages(); // 应用弧形图片

        bassArcBackground.setDegree(360);
        trebleArcBackground.setDegree(360);
        volumeArcBackground.setDegree(360);

        bassKnob.setArc(28); // 设置旋钮的弧度
        volumeKnob.setArc(28); // 设置旋钮的弧度
        trebleKnob.setArc(28); // 设置旋钮的弧度

        // The current share of the maximum STREAM_MUSIC volume times the full angle, computed once
        // and shared by the knob and the arc.
        float volumeAngle = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * RotatView.MAX_DEGREE);

        // Inverse of the bass knob mapping: stored bass 0.0 gives (0 + 1) / 0.02 = 50, which is
        // half of MAX_DEGREE, and -1.0 gives zero.
        bassKnob.setDegree(((settings.getBass() + 1) / 0.02f) / 100.0f * RotatView.MAX_DEGREE);
        volumeKnob.setDegree(volumeAngle);
        // Inverse of the treble mapping: stored treble 5 gives (0.5 + 1) / 0.02 = 75, which is
        // three quarters of MAX_DEGREE.
        trebleKnob.setDegree(((settings.getTreble() / 10f + 1f) / 0.02f) * RotatView.MAX_DEGREE / 100.0f);

        bassArc.setDegree(((settings.getBass() + 1) / 0.02f) / 100.0f * RotatView.MAX_DEGREE);
        volumeArc.setDegree(volumeAngle);
        trebleArc.setDegree(((settings.getTreble() / 10f + 1f) / 0.02f) * RotatView.MAX_DEGREE / 100.0f);

        int bassProgress; // 增益进度
        int preampProgress; // 预设进度

        // A selection of -1 restores the raw progress saved in onDestroyView; any other value lets
        // PlaybackController derive slider positions from the stored preset.
        if (settings.getPresetSelection() == -1) {
            bassProgress = settings.getBassProgress();
            preampProgress = settings.getPreampProgress();

            bassSlider.setProgress(bassProgress);
            preampSlider.setProgress(preampProgress);
        } else {
            PlaybackController.updateSeekBars(settings, bassSlider, preampSlider); // 设置增益和预设
        }

        // 同步开关状态
        syncSwitches();
    }

    /**
     * Only user actions set the stored selection to -1; changes made by code leave it alone.
     */
    private void clearPresetSelection(boolean isByUser) {
        if (isByUser) {
            settings.setPresetSelection(-1);
        }
    }

    private void setSliderControlsEnabled(boolean isEnabled, boolean isByUser) {
        bassSlider.setEnabled(isEnabled);
        preampSlider.setEnabled(isEnabled);

        for (int i = 0; i < presetButtons.length; i++) {
            presetButtons[i].setEnabled(isEnabled);
            presetButtons[i].setPressTextColor(AppUtils.getColor(isEnabled ? R.color.white : R.color.fenvaro_text_disabled_dark));

            // A user toggle keeps whichever buttons are pressed and only changes their enabled
            // look. Any other toggle presses the button matching currentPreset and releases the
            // rest, applying the enabled state in the same step.
            if (isByUser) {
                if (presetButtons[i].isPress()) presetButtons[i].setPressEnable(isEnabled);
            } else {
                if (presetButtons[i].getType() == currentPreset) {
                    presetButtons[i].setPress(true);
                    presetButtons[i].setPressEnable(isEnabled);
                } else {
                    presetButtons[i].setPressState(false, isEnabled);
                }
            }
        }
    }

    /**
     * Only the views and the stored flag change here; playback volume is left alone, and the
     * selected image marks the off state.
     */
    private void onVolumeSwitchChanged(boolean isChecked) {
        volumeKnob.setEnabled(isChecked);
        volumeArc.setEnabled(isChecked);
        volumeArc.setImageResource(isChecked ? R.drawable.audio_cursor1_unselected : R.drawable.audio_cursor1_selected);

        settings.setVolumeEnabled(isChecked);
    }

    private void setBassEnabled(boolean isChecked) {
        bassKnob.setEnabled(isChecked);
        bassArc.setEnabled(isChecked);
        bassArc.setImageResource(isChecked ? R.drawable.audio_cursor1_unselected : R.drawable.audio_cursor1_selected);
        settings.setBassEnabled(isChecked);

        if (isChecked) {
            PlaybackController.setBass(settings.getBass());
        } else {
            // When disabled, the knob's current position is stored with the same -1..1 mapping as
            // bassKnobListener, so it survives, and playback gets 0; re-enabling sends the stored
            // bass back.
            int bassKnobManualValue = (int) (bassKnob.getDegree() * 100 / RotatView.MAX_DEGREE);
            float bassKnobSliderManualValue = 0.02f * bassKnobManualValue - 1;
            settings.setBass(bassKnobSliderManualValue);
            PlaybackController.setBass(0);
        }
    }

    private void setTrebleEnabled(boolean isChecked, boolean isByUser) {
        // The preset selection is cleared only for user toggles. Disabling stores the knob
        // position as a whole number from -10 to 10, as trebleKnobListener does, and sends pitch
        // 0; enabling sends the stored value.
        clearPresetSelection(isByUser);
        trebleKnob.setEnabled(isChecked);
        trebleArc.setEnabled(isChecked);
        trebleArc.setImageResource(isChecked ? R.drawable.audio_cursor1_unselected : R.drawable.audio_cursor1_selected);
        settings.setTrebleEnabled(isChecked);

        if (isChecked) {
            PlaybackController.setPitch(settings.getTreble());
        } else {
            int trebleKnobManualValue = (int) (trebleKnob.getDegree() * 100 / RotatView.MAX_DEGREE);
            float trebleKnobSliderManualValue = 0.02f * trebleKnobManualValue - 1;
            settings.setTreble((int) (trebleKnobSliderManualValue * 10));
            PlaybackController.setPitch(0);
        }
    }

    private void setArcBackgrounds() {
        bassArcBackground.setImageResource(R.drawable.audio_frame1_background);
        trebleArcBackground.setImageResource(R.drawable.audio_frame1_background);
        volumeArcBackground.setImageResource(R.drawable.audio_frame1_background);
    }

    /**
     * Controls, labels and the stored flag are always updated; playback is touched only when
     * isByUser is true.
     */
    public void onEqualizerToggled(boolean isChecked, boolean isByUser) {
        setSliderControlsEnabled(isChecked, isByUser);
        updateGainLabel(bassSlider, isChecked);
        updatePreampLabel(preampSlider, isChecked);
        settings.setEqualizerEnabled(isChecked); // 设置均衡器开关状态

        if (isByUser) {
            int preset = settings.getPreset(); // 获取当前均衡器预设
            // When turned on, any preset other than 54 is re-applied through setPreset with no
            // listener, while 54 sends the stored bass and preamp levels directly.
            boolean isManual = preset != 54; // 非自定义预设

            if (isChecked) { // 如果均衡器被打开
                if (isManual) { // 如果是预设模式
                    PlaybackController.setPreset(preset, null, true); // 启用预设
                } else {
                    PlaybackController.setBassLevel(settings.getBassLevel());  // 手动模式
                    PlaybackController.setPreampLevel(settings.getPreampLevel());
                }
            } else {
                // Turning off applies preset 38. For preset 54, the levels are then recomputed
                // from the sliders with the same formulas as onBassChanged and onPreampChanged and
                // stored, so turning back on restores them.
                PlaybackController.setPreset(38, null, true); // 禁用预设
                if (!isManual) { // 如果不是预设模式
                    float currentBass = bassSlider.getProgress() - bassSlider.getMax() / 2; // 计算增益当前值
                    float currentPreamp = preampSlider.getProgress() + preampOffset; // 获取Boost值
                    settings.setBassLevel(currentBass); // 设置自定义模式的增益值
                    settings.setPreampLevel(currentPreamp); // 设置自定义模式的Boost值
                }
            }
            clearPresetSelection(isByUser); // 清除预设选择
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order is required: views, then settings and preset types, then control positions, then
        // listeners, then the receivers that can move the volume knob.
        inflateViews();
        initSettings();
        initControls(); // 初始化界面设置
        bindListeners(); // 绑定监听器
        registerReceivers();

        return rootView;
    }

    /** The pager builds this page before it is shown: the other pages' switches may have changed since. */
    @Override
    public void onResume() {
        super.onResume();
        // currentPreset is refreshed before syncSwitches so that setSliderControlsEnabled, if a
        // switch handler reaches it, presses the stored preset.
        currentPreset = settings.getPreset();
        syncSwitches();
    }

    // 系统音量监听
    private VolumeWatcher volumeWatcher;
    // 广播接收器，用于接收重置效果变化的广播
    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("fenvaro.music.equalizer.visualizer.reset_change")) { // 检查动作是否为重置效果变化
                // The reset turns the equalizer off as a user change, so playback gets preset 38
                // and the selection is cleared, then disables treble the same way; each switch is
                // unchecked after its state change.
                EqualizerPresetsFragment.this.onEqualizerToggled(false, true); // 关闭均衡器
                eqSwitch.setChecked(false,false);
                // reset all
                setTrebleEnabled(false,true);
                trebleSwitch.setChecked(false,false);
            }
        }
    }

    /**
     * Found in inflateViews; syncSwitches, bindListeners and the toggle handlers read them from
     * then on.
     */
    private TextView gainLabel, preampLabel;
    /**
     * eqSwitch is found in bindPresetButtons and the other three in inflateViews; syncSwitches
     * attaches eqListener to all four.
     */
    private SwitchLayout eqSwitch, bassSwitch, volumeSwitch, trebleSwitch;
}
