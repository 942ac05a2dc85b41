/*
 * Inflates a screen of PressButton groups and keeps the pressed button of each group in line with
 * modes handled by PlaybackController. onCreateView inflates the layout, gives every button a
 * numeric type and builds one array per group. It then hands each mode stored in EqualizerSettings
 * to PlaybackController, together with the callback of that group. A click is routed by view id to
 * a select method, which asks PlaybackController for a mode switch and passes the same callback.
 * That callback's loop presses the button whose type matches the reported value. Every click also
 * clears the stored preset selection.
 */
package app.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fenvaro.music.player.R;
import fenvaro.music.player.widget.PressButton;

import callback.PlayModeCallback;

import playback.PlaybackController;

import util.EqualizerSettings;

/**
 * Fragment that shows six groups of PressButtons. Within each group, at most one button is shown
 * pressed. Which one is decided by comparing each button's type with a value reported through that
 * group's PlayModeCallback.
 */
public class SoundEffectsFragment extends Fragment {

    /**
     * Group arrays are null until setupButtons runs. The callbacks read them when they are called,
     * not when they are created, so a callback that fires before onCreateView reaches setupButtons
     * would fail on a null array.
     */
    private PressButton[] surroundButtons;
    private PressButton[] extraButtons;
    /**
     * The single-button fields are filled by bindViews from the pb_* ids. The letter in each id
     * marks its group: a for surround, b for extra, c for effect, d for scene, e for channel and f
     * for stereo.
     */
    private PressButton surround1;
    private PressButton surround2;
    private PressButton surround3;
    private PressButton extra1;
    private PressButton extra2;
    private PressButton extra3;
    private PressButton extra4;

    /**
     * The effect and scene arrays each hold eight buttons, typed 1 to 8 in id order.
     */
    private PressButton[] effectButtons;
    private PressButton[] sceneButtons;
    private PressButton effect1;
    private PressButton effect2;
    private PressButton effect3;
    private PressButton effect4;
    private PressButton effect5;
    private PressButton effect6;
    private PressButton effect7;
    private PressButton effect8;
    private PressButton scene1;
    private PressButton scene2;
    private PressButton scene3;
    private PressButton scene4;
    private PressButton scene5;
    private PressButton scene6;
    private PressButton scene7;
    private PressButton scene8;

    /**
     * The channel and stereo types start at 9, so they do not overlap the 1 to 8 range that the
     * effect and scene groups use.
     */
    private PressButton[] channelButtons;
    private PressButton[] stereoButtons;
    private PressButton channel1;
    private PressButton channel2;
    private PressButton channel3;
    private PressButton channel4;
    private PressButton stereo1;
    private PressButton stereo2;

    /**
     * This is the view that onCreateView returns. It is replaced each time the fragment's view is
     * created again.
     */
    private View rootView;
    /**
     * Built in setupButtons from the activity. bindStates reads the five stored modes from it.
     */
    private EqualizerSettings settings;

    // Each listener presses only the button of its group whose type matches the reported value.
    private final PlayModeCallback surroundListener = new PlayModeCallback() {
        @Override
        public void onSurroundChanged(int type) {
            // The loop rewrites every button of the group, so the previous selection is cleared in
            // the same pass. For example, a report of 2 presses surround2 and releases surround1
            // and surround3. A value that matches no type leaves the whole group released. Two
            // buttons sharing a type would both show as pressed.
            for (int i = 0; i < surroundButtons.length; i++) {
                if (surroundButtons[i].getType() == type) {
                    surroundButtons[i].setPress(true);
                } else {
                    surroundButtons[i].setPress(false);
                }
            }
        }
    };

    /**
     * Same press-one, release-the-rest loop as the surround callback, but over the eight effect
     * buttons and driven only by onEffectChanged.
     */
    private final PlayModeCallback effectListener = new PlayModeCallback() {
        @Override
        public void onEffectChanged(int type) {
            for (int i = 0; i < effectButtons.length; i++) {
                if (effectButtons[i].getType() == type) {
                    effectButtons[i].setPress(true);
                } else {
                    effectButtons[i].setPress(false);
                }
            }
        }
    };

    /**
     * The scene callback runs the same loop over sceneButtons. A value of 3 here presses scene3,
     * and leaves effect3 as it is.
     */
    private final PlayModeCallback sceneListener = new PlayModeCallback() {
        @Override
        public void onSceneChanged(int type) {
            for (int i = 0; i < sceneButtons.length; i++) {
                if (sceneButtons[i].getType() == type) {
                    sceneButtons[i].setPress(true);
                } else {
                    sceneButtons[i].setPress(false);
                }
            }
        }
    };

    /**
     * The channel callback compares against types 9, 16, 17 and 18. For example, a report of 16
     * presses channel2 only.
     */
    private final PlayModeCallback channelListener = new PlayModeCallback() {
        @Override
        public void onChannelChanged(int type) {
            for (int i = 0; i < channelButtons.length; i++) {
                if (channelButtons[i].getType() == type) {
                    channelButtons[i].setPress(true);
                } else {
                    channelButtons[i].setPress(false);
                }
            }
        }
    };

    /**
     * The stereo callback covers two buttons. A report of 19 presses stereo1 and releases stereo2,
     * and any other value releases both.
     */
    private final PlayModeCallback stereoListener = new PlayModeCallback() {
        @Override
        public void onStereoChanged(int type) {
            for (int i = 0; i < stereoButtons.length; i++) {
                if (stereoButtons[i].getType() == type) {
                    stereoButtons[i].setPress(true);
                } else {
                    stereoButtons[i].setPress(false);
                }
            }
        }
    };

    /**
     * The order matters. bindViews fills the button fields. setupButtons reads those fields and
     * builds the group arrays and settings. bindStates needs both, because the listeners it
     * passes iterate the arrays. Swapping any two steps would leave a null field in use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        bindViews();
        setupButtons();
        bindStates();
        // setupListeners goes last because it attaches click handlers to the button fields, which
        // must already be set by bindViews.
        setupListeners();
        return rootView;
    }

    private void bindViews() {
        // With a null parent the inflated root is not attached here. The fragment framework
        // attaches the returned rootView to its container.
        rootView = View.inflate(getActivity(), R.layout.fragment_equalizer2, null);
        // Each findViewById result is used without a null check, so every listed id must exist in
        // this layout as a PressButton. Otherwise setupButtons or setupListeners fails.
        surround1 = rootView.findViewById(R.id.pb_a1);
        surround2 = rootView.findViewById(R.id.pb_a2);
        surround3 = rootView.findViewById(R.id.pb_a3);

        extra1 = rootView.findViewById(R.id.pb_b1);
        extra2 = rootView.findViewById(R.id.pb_b2);
        extra3 = rootView.findViewById(R.id.pb_b3);
        extra4 = rootView.findViewById(R.id.pb_b4);

        effect1 = rootView.findViewById(R.id.pb_c1);
        effect2 = rootView.findViewById(R.id.pb_c2);
        effect3 = rootView.findViewById(R.id.pb_c3);
        effect4 = rootView.findViewById(R.id.pb_c4);
        effect5 = rootView.findViewById(R.id.pb_c5);
        effect6 = rootView.findViewById(R.id.pb_c6);
        effect7 = rootView.findViewById(R.id.pb_c7);
        effect8 = rootView.findViewById(R.id.pb_c8);

        scene1 = rootView.findViewById(R.id.pb_d1);
        scene2 = rootView.findViewById(R.id.pb_d2);
        scene3 = rootView.findViewById(R.id.pb_d3);
        scene4 = rootView.findViewById(R.id.pb_d4);
        scene5 = rootView.findViewById(R.id.pb_d5);
        scene6 = rootView.findViewById(R.id.pb_d6);
        scene7 = rootView.findViewById(R.id.pb_d7);
        scene8 = rootView.findViewById(R.id.pb_d8);

        channel1 = rootView.findViewById(R.id.pb_e1);
        channel2 = rootView.findViewById(R.id.pb_e2);
        channel3 = rootView.findViewById(R.id.pb_e3);
        channel4 = rootView.findViewById(R.id.pb_e4);

        stereo1 = rootView.findViewById(R.id.pb_f1);
        stereo2 = rootView.findViewById(R.id.pb_f2);
    }

    private void setupButtons() {
        // Each type must equal a value reported to surroundListener. A button whose type is
        // never reported can never show as pressed.
        surround1.setType((byte) 1);
        surround2.setType((byte) 2);
        surround3.setType((byte) 3);
        // The array order follows the ids, not the types. The callbacks search by type, so the
        // order does not affect which button gets pressed.
        surroundButtons = new PressButton[]{surround1, surround2, surround3};

        extra1.setType((byte) 1);
        extra2.setType((byte) 2);
        extra3.setType((byte) 3);
        extra4.setType((byte) 4);
        // The extra buttons get types 1 to 4 like the others, but no callback in this class loops
        // over extraButtons.
        extraButtons = new PressButton[]{extra1, extra2, extra3, extra4};

        // Types 1 to 8, in the same order as the pb_c ids. effectListener presses the button
        // whose type equals the reported step value.
        effect1.setType((byte) 1);
        effect2.setType((byte) 2);
        effect3.setType((byte) 3);
        effect4.setType((byte) 4);
        effect5.setType((byte) 5);
        effect6.setType((byte) 6);
        effect7.setType((byte) 7);
        effect8.setType((byte) 8);
        effectButtons = new PressButton[]{effect1, effect2, effect3, effect4, effect5, effect6, effect7, effect8};

        // Same 1 to 8 numbering as the effect group, but reported through onSceneChanged. The two
        // groups never affect each other even though their types overlap.
        scene1.setType((byte) 1);
        scene2.setType((byte) 2);
        scene3.setType((byte) 3);
        scene4.setType((byte) 4);
        scene5.setType((byte) 5);
        scene6.setType((byte) 6);
        scene7.setType((byte) 7);
        scene8.setType((byte) 8);
        sceneButtons = new PressButton[]{scene1, scene2, scene3, scene4, scene5, scene6, scene7, scene8};

        // These types are not consecutive (9, then 16 to 18). Any change must keep them equal to
        // the values onChannelChanged reports for the matching buttons. All fit in a byte, so the
        // casts keep the value.
        channel1.setType((byte) 9);
        channel2.setType((byte) 16);
        channel3.setType((byte) 17);
        channel4.setType((byte) 18);
        channelButtons = new PressButton[]{channel1, channel2, channel3, channel4};

        // Types 19 and 20 are matched against values from onStereoChanged only.
        stereo1.setType((byte) 19);
        stereo2.setType((byte) 20);
        stereoButtons = new PressButton[]{stereo1, stereo2};
        // Created after the arrays so that bindStates, which runs next, can read the stored modes.
        settings = new EqualizerSettings(getActivity());
    }

    private void bindStates() {
        // Each stored mode is paired with the callback of its own group: stereo, surround, effect,
        // scene and channel in that order. A group's buttons are only marked if the value its
        // callback receives equals one of that group's types.
        PlaybackController.setPlayModeFour(settings.getStereoMode(), stereoListener);
        PlaybackController.setPlayModeTwo(settings.getSurroundMode(), surroundListener);
        PlaybackController.setPlayModeStep(settings.getEffectMode(), effectListener);
        PlaybackController.setPlayModeType(settings.getSceneMode(), sceneListener);
        PlaybackController.setPlayMode(settings.getChannelMode(), channelListener);
    }

    // Sets the selected preset to -1 after a user change; failures are ignored.
    private void clearPresetSelection(boolean fromUser) {
        // The only caller passes true, so every click through the shared listener reaches the
        // reset.
        if (fromUser) {
            try {
                // This goes through EqualizerSettings.getInstance rather than the settings field
                // built in setupButtons. Any Exception is swallowed, so nothing reaches onClick.
                EqualizerSettings.getInstance(getContext()).setPresetSelection(-1);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Must run only after bindViews, since it dereferences every button field.
     */
    public void setupListeners() {
        // One listener instance serves all 24 buttons and tells them apart only by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pb_b ids have no case here. Clicking one of those buttons only reaches
                // clearPresetSelection below.
                switch (view.getId()) {
                    case R.id.pb_a1:
                        selectSurround1();
                        break;
                    case R.id.pb_a2:
                        selectSurround2();
                        break;
                    case R.id.pb_a3:
                        selectSurround3();
                        break;

                    case R.id.pb_c1:
                        selectEffect1();
                        break;
                    case R.id.pb_c2:
                        selectEffect2();
                        break;
                    case R.id.pb_c3:
                        selectEffect3();
                        break;
                    case R.id.pb_c4:
                        selectEffect4();
                        break;
                    case R.id.pb_c5:
                        selectEffect5();
                        break;
                    case R.id.pb_c6:
                        selectEffect6();
                        break;
                    case R.id.pb_c7:
                        selectEffect7();
                        break;
                    case R.id.pb_c8:
                        selectEffect8();
                        break;

                    case R.id.pb_d1:
                        selectScene1();
                        break;
                    case R.id.pb_d2:
                        selectScene2();
                        break;
                    case R.id.pb_d3:
                        selectScene3();
                        break;
                    case R.id.pb_d4:
                        selectScene4();
                        break;
                    case R.id.pb_d5:
                        selectScene5();
                        break;
                    case R.id.pb_d6:
                        selectScene6();
                        break;
                    case R.id.pb_d7:
                        selectScene7();
                        break;
                    case R.id.pb_d8:
                        selectScene8();
                        break;

                    case R.id.pb_e1:
                        selectChannel1();
                        break;
                    case R.id.pb_e2:
                        selectChannel2();
                        break;
                    case R.id.pb_e3:
                        selectChannel3();
                        break;
                    case R.id.pb_e4:
                        selectChannel4();
                        break;

                    case R.id.pb_f1:
                        selectStereo1();
                        break;
                    case R.id.pb_f2:
                        selectStereo2();
                        break;
                }
                // Runs after the switch, so the mode change is requested before the preset is
                // reset, whichever button was clicked.
                clearPresetSelection(true);
            }
        };

        // Every button, including the extra group, gets the shared listener, so every button reaches
        // clearPresetSelection.
        surround1.setOnClickListener(onClickListener);
        surround2.setOnClickListener(onClickListener);
        surround3.setOnClickListener(onClickListener);

        extra1.setOnClickListener(onClickListener);
        extra2.setOnClickListener(onClickListener);
        extra3.setOnClickListener(onClickListener);
        extra4.setOnClickListener(onClickListener);

        effect1.setOnClickListener(onClickListener);
        effect2.setOnClickListener(onClickListener);
        effect3.setOnClickListener(onClickListener);
        effect4.setOnClickListener(onClickListener);
        effect5.setOnClickListener(onClickListener);
        effect6.setOnClickListener(onClickListener);
        effect7.setOnClickListener(onClickListener);
        effect8.setOnClickListener(onClickListener);

        scene1.setOnClickListener(onClickListener);
        scene2.setOnClickListener(onClickListener);
        scene3.setOnClickListener(onClickListener);
        scene4.setOnClickListener(onClickListener);
        scene5.setOnClickListener(onClickListener);
        scene6.setOnClickListener(onClickListener);
        scene7.setOnClickListener(onClickListener);
        scene8.setOnClickListener(onClickListener);

        channel1.setOnClickListener(onClickListener);
        channel2.setOnClickListener(onClickListener);
        channel3.setOnClickListener(onClickListener);
        channel4.setOnClickListener(onClickListener);

        stereo1.setOnClickListener(onClickListener);
        stereo2.setOnClickListener(onClickListener);
    }

    private void selectSurround1() {
        // pb_a1 comes here. pb_a2 goes to selectSurround2 and pb_a3 to selectSurround3, each
        // passing true and surroundListener, so the surround array is what gets updated.
        PlaybackController.switchPlayModeBasic(true, surroundListener);
    }

    private void selectSurround3() {
        PlaybackController.switchPlayModeDeep(true, surroundListener);
    }

    private void selectSurround2() {
        PlaybackController.switchPlayModeWide(true, surroundListener);
    }

    /**
     * Scene buttons map one to one onto the switch calls below. The method number matches the
     * button whose type has the same number.
     */
    private void selectScene1() {
        // Each scene method passes true and sceneListener, so only the scene array is re-marked,
        // never the effect array with its same types.
        PlaybackController.switchPlayModeSingle(true, sceneListener);
    }

    private void selectScene2() {
        PlaybackController.switchPlayModeList(true, sceneListener);
    }

    private void selectScene3() {
        PlaybackController.switchPlayModeMix(true, sceneListener);
    }

    private void selectScene4() {
        PlaybackController.switchPlayModeLinear(true, sceneListener);
    }

    private void selectScene5() {
        PlaybackController.switchPlayModeFade(true, sceneListener);
    }

    private void selectScene6() {
        PlaybackController.switchPlayModeSequence(true, sceneListener);
    }

    private void selectScene7() {
        PlaybackController.switchPlayModeGenre(true, sceneListener);
    }

    private void selectScene8() {
        PlaybackController.switchPlayModeCycle(true, sceneListener);
    }

    /**
     * Channel buttons report through channelListener, so the pressed button follows the
     * value PlaybackController reports back, not the click itself.
     */
    private void selectChannel1() {
        // The four channel methods differ only in the PlaybackController call. Each passes true
        // and channelListener.
        PlaybackController.switchPlayModePlaylist(true, channelListener);
    }

    private void selectChannel2() {
        PlaybackController.switchPlayModeSkip(true, channelListener);
    }

    private void selectChannel3() {
        PlaybackController.switchPlayModeQueue(true, channelListener);
    }

    private void selectChannel4() {
        PlaybackController.switchPlayModeNone(true, channelListener);
    }

    /**
     * Stereo switches report back through stereoListener, which matches against types 19
     * and 20.
     */
    private void selectStereo1() {
        // Both stereo methods pass true and stereoListener. Any other listener here would leave
        // the stereo buttons unchanged.
        PlaybackController.switchPlayModeYear(true, stereoListener);
    }

    private void selectStereo2() {
        PlaybackController.switchPlayModeArtist(true, stereoListener);
    }

    /**
     * Effect methods follow the pb_c1 to pb_c8 order. Each one lets effectListener press the
     * button whose type matches the reported step.
     */
    private void selectEffect1() {
        // All eight effect methods pass true and effectListener.
        PlaybackController.switchPlayModeDefault(true, effectListener);
    }

    private void selectEffect2() {
        // pb_c2 calls setSyncMode, not a switchPlayMode method, but it still passes effectListener
        // so the effect group is the one updated.
        PlaybackController.setSyncMode(true, effectListener);
    }

    private void selectEffect3() {
        PlaybackController.switchPlayModeOne(true, effectListener);
    }

    private void selectEffect4() {
        PlaybackController.switchPlayModeReverse(true, effectListener);
    }

    private void selectEffect5() {
        PlaybackController.switchPlayModeLoop(true, effectListener);
    }

    private void selectEffect6() {
        PlaybackController.switchPlayModeAll(true, effectListener);
    }

    private void selectEffect7() {
        PlaybackController.switchPlayModeShuffle(true, effectListener);
    }

    private void selectEffect8() {
        PlaybackController.switchPlayModeRandom(true, effectListener);
    }

}
