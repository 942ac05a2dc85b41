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

    private PressButton[] presetGroupA;
    private PressButton[] presetGroupB;
    private PressButton presetA1;
    private PressButton presetA2;
    private PressButton presetA3;
    private PressButton presetB1;
    private PressButton presetB2;
    private PressButton presetB3;
    private PressButton presetB4;

    private PressButton[] bandGroupC;
    private PressButton[] bandGroupD;
    private PressButton bandC1;
    private PressButton bandC2;
    private PressButton bandC3;
    private PressButton bandC4;
    private PressButton bandC5;
    private PressButton bandC6;
    private PressButton bandC7;
    private PressButton bandC8;
    private PressButton bandD1;
    private PressButton bandD2;
    private PressButton bandD3;
    private PressButton bandD4;
    private PressButton bandD5;
    private PressButton bandD6;
    private PressButton bandD7;
    private PressButton bandD8;

    private PressButton[] modeGroupA;
    private PressButton[] modeGroupB;
    private PressButton modeA1;
    private PressButton modeA2;
    private PressButton modeA3;
    private PressButton modeA4;
    private PressButton modeB1;
    private PressButton modeB2;

    private View rootView;
    private EqualizerSettings effectManager;

    // Each listener presses only the button of its group whose type matches the reported value.
    private final PlayModeCallback presetGroupAListener = new PlayModeCallback() {
        @Override
        public void onSurroundChanged(int type) {
            // Every button in the group is set, not just the matching one, so the previous
            // selection is cleared. If no button has the reported type, none stay pressed.
            for (int i = 0; i < presetGroupA.length; i++) {
                if (presetGroupA[i].getType() == type) {
                    presetGroupA[i].setPress(true);
                } else {
                    presetGroupA[i].setPress(false);
                }
            }
        }
    };

    private final PlayModeCallback bandGroupCListener = new PlayModeCallback() {
        @Override
        public void onEffectChanged(int type) {
            for (int i = 0; i < bandGroupC.length; i++) {
                if (bandGroupC[i].getType() == type) {
                    bandGroupC[i].setPress(true);
                } else {
                    bandGroupC[i].setPress(false);
                }
            }
        }
    };

    private final PlayModeCallback bandGroupDListener = new PlayModeCallback() {
        @Override
        public void onSceneChanged(int type) {
            for (int i = 0; i < bandGroupD.length; i++) {
                if (bandGroupD[i].getType() == type) {
                    bandGroupD[i].setPress(true);
                } else {
                    bandGroupD[i].setPress(false);
                }
            }
        }
    };

    private final PlayModeCallback modeGroupAListener = new PlayModeCallback() {
        @Override
        public void onChannelChanged(int type) {
            for (int i = 0; i < modeGroupA.length; i++) {
                if (modeGroupA[i].getType() == type) {
                    modeGroupA[i].setPress(true);
                } else {
                    modeGroupA[i].setPress(false);
                }
            }
        }
    };

    private final PlayModeCallback modeGroupBListener = new PlayModeCallback() {
        @Override
        public void onStereoChanged(int type) {
            for (int i = 0; i < modeGroupB.length; i++) {
                if (modeGroupB[i].getType() == type) {
                    modeGroupB[i].setPress(true);
                } else {
                    modeGroupB[i].setPress(false);
                }
            }
        }
    };

    /**
     * The order matters. bindViews fills the button fields. setupButtons reads those fields and
     * builds the group arrays and effectManager. bindStates needs both, because the listeners it
     * passes iterate the arrays. Swapping any two steps would leave a null field in use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        bindViews();
        setupButtons();
        bindStates();
        setupListeners();
        return rootView;
    }

    private void bindViews() {
        // Inflated with a null parent and without the supplied container, so the view is attached
        // only by the caller that receives the return value.
        rootView = View.inflate(getActivity(), R.layout.fragment_equalizer2, null);
        presetA1 = rootView.findViewById(R.id.pb_a1);
        presetA2 = rootView.findViewById(R.id.pb_a2);
        presetA3 = rootView.findViewById(R.id.pb_a3);

        presetB1 = rootView.findViewById(R.id.pb_b1);
        presetB2 = rootView.findViewById(R.id.pb_b2);
        presetB3 = rootView.findViewById(R.id.pb_b3);
        presetB4 = rootView.findViewById(R.id.pb_b4);

        bandC1 = rootView.findViewById(R.id.pb_c1);
        bandC2 = rootView.findViewById(R.id.pb_c2);
        bandC3 = rootView.findViewById(R.id.pb_c3);
        bandC4 = rootView.findViewById(R.id.pb_c4);
        bandC5 = rootView.findViewById(R.id.pb_c5);
        bandC6 = rootView.findViewById(R.id.pb_c6);
        bandC7 = rootView.findViewById(R.id.pb_c7);
        bandC8 = rootView.findViewById(R.id.pb_c8);

        bandD1 = rootView.findViewById(R.id.pb_d1);
        bandD2 = rootView.findViewById(R.id.pb_d2);
        bandD3 = rootView.findViewById(R.id.pb_d3);
        bandD4 = rootView.findViewById(R.id.pb_d4);
        bandD5 = rootView.findViewById(R.id.pb_d5);
        bandD6 = rootView.findViewById(R.id.pb_d6);
        bandD7 = rootView.findViewById(R.id.pb_d7);
        bandD8 = rootView.findViewById(R.id.pb_d8);

        modeA1 = rootView.findViewById(R.id.pb_e1);
        modeA2 = rootView.findViewById(R.id.pb_e2);
        modeA3 = rootView.findViewById(R.id.pb_e3);
        modeA4 = rootView.findViewById(R.id.pb_e4);

        modeB1 = rootView.findViewById(R.id.pb_f1);
        modeB2 = rootView.findViewById(R.id.pb_f2);
    }

    private void setupButtons() {
        // Each type must equal a value reported to presetGroupAListener. A button whose type is
        // never reported can never show as pressed.
        presetA1.setType((byte) 1);
        presetA2.setType((byte) 2);
        presetA3.setType((byte) 3);
        presetGroupA = new PressButton[]{presetA1, presetA2, presetA3};

        // This group gets types but no listener and no bindStates call. Its buttons therefore keep
        // whatever pressed state the layout gives them.
        presetB1.setType((byte) 1);
        presetB2.setType((byte) 2);
        presetB3.setType((byte) 3);
        presetB4.setType((byte) 4);
        presetGroupB = new PressButton[]{presetB1, presetB2, presetB3, presetB4};

        // Types 1 to 8, in the same order as the pb_c ids. bandGroupCListener presses the button
        // whose type equals the reported step value.
        bandC1.setType((byte) 1);
        bandC2.setType((byte) 2);
        bandC3.setType((byte) 3);
        bandC4.setType((byte) 4);
        bandC5.setType((byte) 5);
        bandC6.setType((byte) 6);
        bandC7.setType((byte) 7);
        bandC8.setType((byte) 8);
        bandGroupC = new PressButton[]{bandC1, bandC2, bandC3, bandC4, bandC5, bandC6, bandC7, bandC8};

        // Same 1 to 8 numbering as group C, but reported through onPlayModeThreeChanged. The two
        // groups never affect each other even though their types overlap.
        bandD1.setType((byte) 1);
        bandD2.setType((byte) 2);
        bandD3.setType((byte) 3);
        bandD4.setType((byte) 4);
        bandD5.setType((byte) 5);
        bandD6.setType((byte) 6);
        bandD7.setType((byte) 7);
        bandD8.setType((byte) 8);
        bandGroupD = new PressButton[]{bandD1, bandD2, bandD3, bandD4, bandD5, bandD6, bandD7, bandD8};

        // These types are not consecutive (9, then 16 to 18). Any change must keep them equal to
        // the values onPlayModeChanged reports for the matching buttons. All fit in a byte, so the
        // casts keep the value.
        modeA1.setType((byte) 9);
        modeA2.setType((byte) 16);
        modeA3.setType((byte) 17);
        modeA4.setType((byte) 18);
        modeGroupA = new PressButton[]{modeA1, modeA2, modeA3, modeA4};

        // Types 19 and 20 are matched against values from onPlayModeFourChanged only.
        modeB1.setType((byte) 19);
        modeB2.setType((byte) 20);
        modeGroupB = new PressButton[]{modeB1, modeB2};
        // Created last in this step because bindStates reads all five stored values from it.
        effectManager = new EqualizerSettings(getActivity());
    }

    private void bindStates() {
        // Each call hands the stored value to PlaybackController along with the listener of the
        // group that shows it. This is what gives the buttons their initial pressed state when the
        // view is created.
        PlaybackController.setPlayModeFour(effectManager.getStereoMode(), modeGroupBListener);
        PlaybackController.setPlayModeTwo(effectManager.getSurroundMode(), presetGroupAListener);
        PlaybackController.setPlayModeStep(effectManager.getEffectMode(), bandGroupCListener);
        PlaybackController.setPlayModeType(effectManager.getSceneMode(), bandGroupDListener);
        PlaybackController.setPlayMode(effectManager.getChannelMode(), modeGroupAListener);
    }

    // Sets the selected preset to -1 after a user change; failures are ignored.
    private void resetEffect(boolean isUser) {
        // Only the click listener calls this, and it always passes true.
        if (isUser) {
            try {
                // A failure here is swallowed, so a click still completes even if the preset
                // cannot be cleared.
                EqualizerSettings.getInstance(getContext()).setPresetSelection(-1);
            } catch (Exception ignored) {

            }
        }
    }

    public void setupListeners() {
        // One listener serves every button and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pb_b ids have no case here. Clicking one of those buttons only reaches
                // resetEffect below.
                switch (view.getId()) {
                    case R.id.pb_a1:
                        selectPresetA1();
                        break;
                    case R.id.pb_a2:
                        selectPresetA2();
                        break;
                    case R.id.pb_a3:
                        selectPresetA3();
                        break;

                    case R.id.pb_c1:
                        selectBandC1();
                        break;
                    case R.id.pb_c2:
                        selectBandC2();
                        break;
                    case R.id.pb_c3:
                        selectBandC3();
                        break;
                    case R.id.pb_c4:
                        selectBandC4();
                        break;
                    case R.id.pb_c5:
                        selectBandC5();
                        break;
                    case R.id.pb_c6:
                        selectBandC6();
                        break;
                    case R.id.pb_c7:
                        selectBandC7();
                        break;
                    case R.id.pb_c8:
                        selectBandC8();
                        break;

                    case R.id.pb_d1:
                        selectBandD1();
                        break;
                    case R.id.pb_d2:
                        selectBandD2();
                        break;
                    case R.id.pb_d3:
                        selectBandD3();
                        break;
                    case R.id.pb_d4:
                        selectBandD4();
                        break;
                    case R.id.pb_d5:
                        selectBandD5();
                        break;
                    case R.id.pb_d6:
                        selectBandD6();
                        break;
                    case R.id.pb_d7:
                        selectBandD7();
                        break;
                    case R.id.pb_d8:
                        selectBandD8();
                        break;

                    case R.id.pb_e1:
                        selectModeA1();
                        break;
                    case R.id.pb_e2:
                        selectModeA2();
                        break;
                    case R.id.pb_e3:
                        selectModeA3();
                        break;
                    case R.id.pb_e4:
                        selectModeA4();
                        break;

                    case R.id.pb_f1:
                        selectModeB1();
                        break;
                    case R.id.pb_f2:
                        selectModeB2();
                        break;
                }
                // Runs after every click, whether or not the id matched a case, so any press on
                // this screen clears the selected preset.
                resetEffect(true);
            }
        };

        // Every button, including group B, gets the shared listener, so every button reaches
        // resetEffect.
        presetA1.setOnClickListener(onClickListener);
        presetA2.setOnClickListener(onClickListener);
        presetA3.setOnClickListener(onClickListener);

        presetB1.setOnClickListener(onClickListener);
        presetB2.setOnClickListener(onClickListener);
        presetB3.setOnClickListener(onClickListener);
        presetB4.setOnClickListener(onClickListener);

        bandC1.setOnClickListener(onClickListener);
        bandC2.setOnClickListener(onClickListener);
        bandC3.setOnClickListener(onClickListener);
        bandC4.setOnClickListener(onClickListener);
        bandC5.setOnClickListener(onClickListener);
        bandC6.setOnClickListener(onClickListener);
        bandC7.setOnClickListener(onClickListener);
        bandC8.setOnClickListener(onClickListener);

        bandD1.setOnClickListener(onClickListener);
        bandD2.setOnClickListener(onClickListener);
        bandD3.setOnClickListener(onClickListener);
        bandD4.setOnClickListener(onClickListener);
        bandD5.setOnClickListener(onClickListener);
        bandD6.setOnClickListener(onClickListener);
        bandD7.setOnClickListener(onClickListener);
        bandD8.setOnClickListener(onClickListener);

        modeA1.setOnClickListener(onClickListener);
        modeA2.setOnClickListener(onClickListener);
        modeA3.setOnClickListener(onClickListener);
        modeA4.setOnClickListener(onClickListener);

        modeB1.setOnClickListener(onClickListener);
        modeB2.setOnClickListener(onClickListener);
    }

    /**
     * Each select method passes its own group's listener, so only that group's buttons are
     * re-pressed after the switch.
     */
    private void selectPresetA1() {
        PlaybackController.switchPlayModeBasic(true, presetGroupAListener);
    }

    private void selectPresetA3() {
        PlaybackController.switchPlayModeDeep(true, presetGroupAListener);
    }

    private void selectPresetA2() {
        PlaybackController.switchPlayModeWide(true, presetGroupAListener);
    }

    /**
     * Group D buttons map one to one onto the switch calls below. The method number matches the
     * button whose type has the same number.
     */
    private void selectBandD1() {
        PlaybackController.switchPlayModeSingle(true, bandGroupDListener);
    }

    private void selectBandD2() {
        PlaybackController.switchPlayModeList(true, bandGroupDListener);
    }

    private void selectBandD3() {
        PlaybackController.switchPlayModeMix(true, bandGroupDListener);
    }

    private void selectBandD4() {
        PlaybackController.switchPlayModeLinear(true, bandGroupDListener);
    }

    private void selectBandD5() {
        PlaybackController.switchPlayModeFade(true, bandGroupDListener);
    }

    private void selectBandD6() {
        PlaybackController.switchPlayModeSequence(true, bandGroupDListener);
    }

    private void selectBandD7() {
        PlaybackController.switchPlayModeGenre(true, bandGroupDListener);
    }

    private void selectBandD8() {
        PlaybackController.switchPlayModeCycle(true, bandGroupDListener);
    }

    /**
     * Group A mode buttons report through modeGroupAListener, so the pressed button follows the
     * value PlaybackController reports back, not the click itself.
     */
    private void selectModeA1() {
        PlaybackController.switchPlayModePlaylist(true, modeGroupAListener);
    }

    private void selectModeA2() {
        PlaybackController.switchPlayModeSkip(true, modeGroupAListener);
    }

    private void selectModeA3() {
        PlaybackController.switchPlayModeQueue(true, modeGroupAListener);
    }

    private void selectModeA4() {
        PlaybackController.switchPlayModeNone(true, modeGroupAListener);
    }

    /**
     * Group B mode switches report back through modeGroupBListener, which matches against types 19
     * and 20.
     */
    private void selectModeB1() {
        PlaybackController.switchPlayModeYear(true, modeGroupBListener);
    }

    private void selectModeB2() {
        PlaybackController.switchPlayModeArtist(true, modeGroupBListener);
    }

    /**
     * Group C methods follow the pb_c1 to pb_c8 order. Each one lets bandGroupCListener press the
     * button whose type matches the reported step.
     */
    private void selectBandC1() {
        PlaybackController.switchPlayModeDefault(true, bandGroupCListener);
    }

    private void selectBandC2() {
        PlaybackController.setSyncMode(true, bandGroupCListener);
    }

    private void selectBandC3() {
        PlaybackController.switchPlayModeOne(true, bandGroupCListener);
    }

    private void selectBandC4() {
        PlaybackController.switchPlayModeReverse(true, bandGroupCListener);
    }

    private void selectBandC5() {
        PlaybackController.switchPlayModeLoop(true, bandGroupCListener);
    }

    private void selectBandC6() {
        PlaybackController.switchPlayModeAll(true, bandGroupCListener);
    }

    private void selectBandC7() {
        PlaybackController.switchPlayModeShuffle(true, bandGroupCListener);
    }

    private void selectBandC8() {
        PlaybackController.switchPlayModeRandom(true, bandGroupCListener);
    }

}
