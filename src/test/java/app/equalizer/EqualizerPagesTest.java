/*
 * Robolectric tests that drive the equalizer screen through its three pager pages and the effects
 * popup. Each test checks that controls land in EqualizerSettings, in the bound MusicService or in
 * the system music stream, and that reopening the activity restores the same state. setUp binds a
 * fresh service into the static PlaybackController.service before any activity is built. Helpers
 * send synthetic touches, idle the main looper, and read the service's private bass strength by
 * reflection.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.equalizer.popup.EqualizerPopup;
import fenvaro.music.player.R;
import fenvaro.music.player.activity.EQActivity;
import fenvaro.music.player.base.BaseApplication;
import fenvaro.music.player.service.MusicService;
import fenvaro.music.player.widget.PressButton;
import fenvaro.music.player.widget.PullPopuList;
import fenvaro.music.player.widget.RotatView;
import fenvaro.music.player.widget.SwitchLayout;
import playback.PlaybackController;
import util.EqualizerSettings;

@RunWith(RobolectricTestRunner.class)
public class EqualizerPagesTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MusicService service;
    private EqualizerSettings settings;

    @Before
    public void setUp() {
        // A new service is built and created for each test; its binder is stored statically so the
        // screens and the assertions share this one service.
        service = Robolectric.buildService(MusicService.class).create().get();
        PlaybackController.service = (MusicService.MusicBinder) service.onBind(null);
        settings = new EqualizerSettings(app);
    }

    /**
     * Idles after switching page so the pager can create and resume the chosen fragment.
     */
    private EQActivity open(int page) {
        EQActivity activity = Robolectric.buildActivity(EQActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.eq_pager)).setCurrentItem(page);
        idle();
        return activity;
    }

    private static void idle() {
        // Runs the main-thread tasks due within the next 300 ms of the shadow clock, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Turns a knob to the point (x, y), given in fractions of its size. */
    private static void turn(View knob, float x, float y) {
        // All three events go to the same point, so the knob sees one position at the given
        // fraction of its width and height: (0.5, 0) is top centre and (1, 0.5) is right middle.
        touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() * x, knob.getHeight() * y);
        touch(knob, MotionEvent.ACTION_MOVE, knob.getWidth() * x, knob.getHeight() * y);
        touch(knob, MotionEvent.ACTION_UP, knob.getWidth() * x, knob.getHeight() * y);
    }

    private int bassStrength() throws Exception {
        // The strength lives in a private service field, so it is read by reflection; renaming
        // that field breaks these tests.
        Field field = MusicService.class.getDeclaredField("effectStrength");
        field.setAccessible(true);
        return field.getInt(service);
    }

    private static Fragment page(EQActivity activity, int position) {
        // Looks up a page fragment by a tag built from the pager id and the position; it is null
        // if that page has not been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.eq_pager + ":" + position);
    }

    @Test
    public void opensThreePagesAndSwipes() {
        EQActivity activity = open(0);
        ViewPager pager = activity.findViewById(R.id.eq_pager);
        // The pager holds three pages, each created and resumed once it is swiped to.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(activity, 0) instanceof EqualizerFragment);
        pager.setCurrentItem(1);
        idle();
        assertTrue(page(activity, 1) instanceof EqualizerPresetsFragment);
        assertTrue(page(activity, 1).isResumed());
        pager.setCurrentItem(2);
        idle();
        assertTrue(page(activity, 2) instanceof SoundEffectsFragment);
        assertTrue(page(activity, 2).isResumed());
    }

    @Test
    public void firstPageSetsBandsPresetKnobsAndKeepsThem() throws Exception {
        ActivityController<EQActivity> controller = Robolectric.buildActivity(EQActivity.class).setup();
        idle();
        EQActivity activity = controller.get();
        SeekBar band3 = activity.findViewById(R.id.band3Slider);
        // Bands stay disabled while the equalizer is off, and touching one only shows a toast
        // naming EQUALIZER.
        assertFalse(band3.isEnabled());
        touch(band3, MotionEvent.ACTION_DOWN, 1, band3.getHeight() / 2f);
        idle();
        assertEquals(String.format(activity.getString(R.string.toast_active), "EQUALIZER"), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.switch1).performClick();
        assertTrue(settings.isEqualizerEnabled());
        touch(band3, MotionEvent.ACTION_DOWN, 1, band3.getHeight() / 2f);
        // Pressed mid-height and released at 20% of the height from the top, band 3 is expected to
        // show progress 80 and store a level of 9000.
        touch(band3, MotionEvent.ACTION_UP, 1, band3.getHeight() * 0.2f);
        assertEquals(80, band3.getProgress());
        assertEquals(9000, settings.getEqualizerBand(3));

        PullPopuList presets = activity.findViewById(R.id.pullPopuList);
        presets.performClick();
        ShadowAlertDialog.getLatestAlertDialog();
        // Item 9 of the preset list is expected to be Rock, which also rewrites band 0 to 5100.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        assertEquals("Rock", presets.presetNameView.getText().toString());
        assertEquals(5100, settings.getEqualizerBand(0));

        activity.findViewById(R.id.switch3).performClick();
        // Each knob responds only after its switch is on. Turning bass to top centre expects
        // strength 500, and the virtualizer expects the same within 1.
        turn(activity.findViewById(R.id.knobViewBass), 0.5f, 0f);
        assertEquals(500, bassStrength());
        activity.findViewById(R.id.switch2).performClick();
        turn(activity.findViewById(R.id.knobViewVirtualizer), 0.5f, 0f);
        assertEquals(500, settings.getVirtualizer(), 1);

        // Tearing the activity down and opening a new one checks that the preset, band 0, the bass
        // knob angle and the virtualizer's enabled state all come back from stored state.
        controller.pause().stop().destroy();
        activity = open(0);
        assertEquals("Rock", ((PullPopuList) activity.findViewById(R.id.pullPopuList)).presetNameView.getText().toString());
        assertEquals(67, ((SeekBar) activity.findViewById(R.id.band0Slider)).getProgress());
        assertEquals(166, ((RotatView) activity.findViewById(R.id.knobViewBass)).getDegree(), 1);
        assertTrue(activity.findViewById(R.id.knobViewVirtualizer).isEnabled());
    }

    @Test
    public void aBandBelowTheTopOfItsParentTakesADownOnItsThumb() {
        EQActivity activity = open(0);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        SeekBar band = new fenvaro.music.player.widget.VerticalSeekBar(activity, null);
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(60, 400);
        params.topMargin = 600;
        parent.addView(band, params);
        activity.setContentView(parent);
        idle();
        band.setProgress(50);
        // The down at y 200 is half the band's 400 px height in its own coordinates, and it must
        // be consumed even though the band sits 600 px below its parent's top.
        assertTrue(band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 200, 0)));
    }

    @Test
    public void secondPagePresetsSlidersKnobsAndReset() throws Exception {
        EQActivity activity = open(1);
        SeekBar preamp = activity.findViewById(R.id.preamp_level_slider);
        // the untouched preamp shows the service's full volume
        assertEquals(preamp.getMax(), preamp.getProgress());
        activity.findViewById(R.id.eq_switch).performClick();
        assertTrue(settings.isEqualizerEnabled());
        PressButton rock = activity.findViewById(R.id.preset_rock);
        rock.performClick();
        // Rock on this page is expected to give preset id 25 and to leave the other preset
        // buttons, such as voice, unpressed.
        assertEquals(25, PlaybackController.service.getPresetId());
        assertTrue(rock.isPress());
        assertFalse(((PressButton) activity.findViewById(R.id.preset_voice)).isPress());

        ((SeekBar) activity.findViewById(R.id.bass_level_slider)).setProgress(70);
        // Setting the bass slider to 70 expects band 0 at 4000 and a gain label of 10; a preamp of
        // 0 then expects a global volume of 0.7.
        assertEquals(4000, settings.getEqualizerBand(0));
        assertEquals("10", ((TextView) activity.findViewById(R.id.gain_level_label)).getText().toString());
        preamp.setProgress(0);
        assertEquals(0.7f, BaseApplication.globalVolume, 0.001f);

        activity.findViewById(R.id.bass_switch).performClick();
        // Turning each knob to its right middle expects a bass strength of 540 and a pitch of 5.
        turn(activity.findViewById(R.id.adjustable_knob_bass), 1f, 0.5f);
        assertEquals(540, bassStrength());
        activity.findViewById(R.id.treble_switch).performClick();
        turn(activity.findViewById(R.id.adjustable_knob_treble), 1f, 0.5f);
        assertEquals(5f, settings.getPitch(), 0.001f);
        activity.findViewById(R.id.volume_switch).performClick();
        turn(activity.findViewById(R.id.adjustable_knob_volume), 1f, 0.5f);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The expected stream volume is 256/332 of the stream maximum in integer arithmetic; with
        // a maximum of 15 that is 3840 / 332 = 11.
        assertEquals(256 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 332, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The reset broadcast is expected to turn the equalizer and treble off, set preset id 38
        // and disable the preset buttons.
        app.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.reset_change"));
        idle();
        assertFalse(settings.isEqualizerEnabled());
        assertFalse(settings.isTrebleEnabled());
        assertEquals(38, PlaybackController.service.getPresetId());
        assertFalse(rock.isEnabled());
        // turned on again, the equalizer brings back the chosen preset
        activity.findViewById(R.id.eq_switch).performClick();
        assertEquals(25, PlaybackController.service.getPresetId());
    }

    @Test
    public void eachPageShowsTheEqualizerSwitchedAtTheOther() {
        EQActivity activity = open(0);
        // Switching the equalizer on page 0 must show on page 1's switch and enable its presets.
        // Switching it off there must then disable page 0's bands.
        activity.findViewById(R.id.switch1).performClick();
        ((ViewPager) activity.findViewById(R.id.eq_pager)).setCurrentItem(1);
        idle();
        assertTrue(((SwitchLayout) activity.findViewById(R.id.eq_switch)).isChecked());
        assertTrue(activity.findViewById(R.id.preset_rock).isEnabled());
        activity.findViewById(R.id.eq_switch).performClick();
        ((ViewPager) activity.findViewById(R.id.eq_pager)).setCurrentItem(0);
        idle();
        assertFalse(((SwitchLayout) activity.findViewById(R.id.switch1)).isChecked());
        assertFalse(activity.findViewById(R.id.band0Slider).isEnabled());
    }

    @Test
    public void aSavedCustomEqualizerStandsAfterOpeningTwice() {
        // A custom preset, index -1, with band 2 at 3000 is saved before the screen opens. Opening
        // twice must not overwrite it, and the slider expects 60.
        settings.setEqualizerEnabled(true);
        settings.setPresetIndex(-1);
        settings.setBandLevel(2, 3000);
        open(0);
        EQActivity activity = open(0);
        assertEquals(3000, settings.getEqualizerBand(2));
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.band2Slider)).getProgress());
    }

    @Test
    public void thirdPageSelectsOneModeAGroupAndKeepsIt() {
        EQActivity activity = open(2);
        PressButton c1 = activity.findViewById(R.id.pb_c1), c3 = activity.findViewById(R.id.pb_c3);
        // Buttons in one group act as a radio that can be toggled off: pressing another button
        // moves the press, and pressing the pressed one clears it and sets effect id 0.
        c1.performClick();
        assertEquals(1, PlaybackController.service.getEffectId());
        assertTrue(c1.isPress());
        c3.performClick();
        assertEquals(3, PlaybackController.service.getEffectId());
        assertTrue(c3.isPress());
        assertFalse(c1.isPress());
        c3.performClick();
        assertEquals(0, PlaybackController.service.getEffectId());
        assertFalse(c3.isPress());

        activity.findViewById(R.id.pb_d6).performClick();
        activity.findViewById(R.id.pb_a2).performClick();
        activity.findViewById(R.id.pb_e3).performClick();
        activity.findViewById(R.id.pb_f2).performClick();
        // After one button from each of the d, a, e and f groups, scene id 6 and channel id 17 are
        // expected.
        assertEquals(6, PlaybackController.service.getSceneId());
        assertEquals(17, PlaybackController.service.getChannelId());

        // A fresh activity must show the same four buttons pressed, with d3 unpressed.
        activity = open(2);
        for (int id : new int[]{R.id.pb_d6, R.id.pb_a2, R.id.pb_e3, R.id.pb_f2}) {
            assertTrue(((PressButton) activity.findViewById(id)).isPress());
        }
        assertFalse(((PressButton) activity.findViewById(R.id.pb_d3)).isPress());
    }

    private static View item(RecyclerView list, int position) {
        // Measures the list 600 px wide and up to 1200 px tall, then lays it out, so holders exist
        // without a window. A position outside that space has no holder, and the lookup then
        // fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void popupEffectsPowerTonesAndResetReachTheService() {
        EQActivity activity = open(0);
        EqualizerPopup popup = new EqualizerPopup(activity);
        popup.showAt(activity.findViewById(R.id.eq_pager));
        idle();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerViewEffects);
        // The popup lists six effects; choosing effect 1 expects band 0 at 1200 and band 9 at
        // -6500.
        assertEquals(6, list.getAdapter().getItemCount());

        item(list, 1).performClick();
        assertEquals(1200, settings.getEqualizerBand(0));
        assertEquals(-6500, settings.getEqualizerBand(9));

        // power turns the chosen effect off
        popup.getContentView().findViewById(R.id.button_power).performClick();
        assertFalse(item(list, 1).findViewById(R.id.tv_effect_label).isSelected());

        item(list, 4).findViewById(R.id.tv_effect_label).performClick();
        SeekBar tone = item(list, 4).findViewById(R.id.bass_seek_bar_1);
        assertEquals(View.VISIBLE, tone.getVisibility());
        tone.setProgress(182);
        // setProgress alone doesn't call onStopTrackingTouch, which SeekBar sends only after a
        // user drag, so the test calls it; 182 is expected to give a pitch of 10.
        shadowOf(tone).getOnSeekBarChangeListener().onStopTrackingTouch(tone);
        assertEquals(10f, settings.getPitch(), 0.001f);

        item(list, 4).findViewById(R.id.btn_effect_reset).performClick();
        // Resetting the tone effect brings the pitch back to 1.
        assertEquals(1f, settings.getPitch(), 0.001f);
    }

    @Test
    public void popupPresetOneDropsTheTrebleAndTheLowToneComesBackOnItsPreset() throws Exception {
        EQActivity activity = open(0);
        EqualizerPopup popup = new EqualizerPopup(activity);
        popup.showAt(activity.findViewById(R.id.eq_pager));
        idle();
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerViewEffects);
        item(list, 3).performClick();
        // Effect 3 sets bass strength 200, and effect 1 sets it back to 0.
        assertEquals(200, bassStrength());
        item(list, 1).performClick();
        assertEquals(0, bassStrength());

        item(list, 4).findViewById(R.id.tv_effect_label).performClick();
        SeekBar tone = item(list, 4).findViewById(R.id.bass_seek_bar_1);
        tone.setProgress(182);
        shadowOf(tone).getOnSeekBarChangeListener().onStopTrackingTouch(tone);
        item(list, 2).performClick();
        item(list, 4).performClick();
        // After switching to effect 2 and back to 4, the tone set before must be applied again.
        assertEquals(10f, settings.getPitch(), 0.001f);
    }
}
