/*
 * Reads and writes the player's settings as typed key-value pairs in the SharedPreferences file
 * equalizer_settings, each getter returning a fixed default until its key has been written.
 * Callers either share one cached instance through getInstance or construct their own, and both
 * reach the same file. Every setter opens its own editor and calls apply, so the in-memory value
 * changes at once and the disk write happens in the background. Equalizer band keys, artwork keys
 * and the two tone values are built from stored values or arguments rather than read under fixed
 * names.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved settings (equalizer, effects, playback and list display), over one
 * SharedPreferences file. MusicService writes the levels it applies here and reads them back.
 */
public class EqualizerSettings {
    /**
     * The cached instance and the application context it was built for; getInstance compares
     * against owner to decide whether to rebuild.
     */
    private static EqualizerSettings instance;
    private static Context owner;
    private final SharedPreferences prefs;

    /**
     * Any context works here: the file is opened through its application context in private mode,
     * so an activity passed in is not retained.
     */
    public EqualizerSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("equalizer_settings", Context.MODE_PRIVATE);
    }

    public static EqualizerSettings getInstance(Context context) {
        // Rebuilds when nothing is cached or when the caller's application context is a different
        // object from the one the cache was built for; otherwise each call returns the same
        // instance.
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new EqualizerSettings(context);
        }
        return instance;
    }

    public int getLastPage() {
        // Returns 0 until a page has been saved.
        return prefs.getInt("last_page", 0);
    }

    public void setLastPage(int value) {
        prefs.edit().putInt("last_page", value).apply();
    }

    public int getViewMode() {
        // view_mode and album_view_mode are separate keys, each 0 until saved.
        return prefs.getInt("view_mode", 0);
    }

    public void setViewMode(int value) {
        prefs.edit().putInt("view_mode", value).apply();
    }

    public int getAlbumViewMode() {
        return prefs.getInt("album_view_mode", 0);
    }

    public void setAlbumViewMode(int value) {
        prefs.edit().putInt("album_view_mode", value).apply();
    }

    public int getRating() {
        return prefs.getInt("rating", 0);
    }

    public void setRating(int value) {
        prefs.edit().putInt("rating", value).apply();
    }

    public int getSortOrder() {
        // Unlike the neighbouring int settings, sort order defaults to 1, not 0.
        return prefs.getInt("sort_order", 1);
    }

    public void setSortOrder(int value) {
        prefs.edit().putInt("sort_order", value).apply();
    }

    public int getVisualizerPreset() {
        // Reads -1 until a visualizer preset is saved; the preset_index, preset_id,
        // preset_selection and last_preset keys also default to -1.
        return prefs.getInt("visualizer_preset", -1);
    }

    public void setVisualizerPreset(int value) {
        prefs.edit().putInt("visualizer_preset", value).apply();
    }

    public void setPresetIndex(int value) {
        prefs.edit().putInt("preset_index", value).apply();
    }

    public int getPresetIndex() {
        return prefs.getInt("preset_index", -1);
    }

    public int getPresetId() {
        return prefs.getInt("preset_id", -1);
    }

    public void setPresetId(int value) {
        prefs.edit().putInt("preset_id", value).apply();
    }

    public int getPreset() {
        // Defaults to 38, unlike the other preset keys, which default to -1.
        return prefs.getInt("preset", 38);
    }

    public void setPreset(int value) {
        prefs.edit().putInt("preset", value).apply();
    }

    public int getPresetSelection() {
        return prefs.getInt("preset_selection", -1);
    }

    public void setPresetSelection(int value) {
        prefs.edit().putInt("preset_selection", value).apply();
    }

    public int getBassProgress() {
        // Returns 50 until saved, the same default as the low tone progress.
        return prefs.getInt("bass_progress", 50);
    }

    public void setBassProgress(int value) {
        prefs.edit().putInt("bass_progress", value).apply();
    }

    public int getPreampProgress() {
        // Returns 13230 until saved; the float preamp_level key is separate and defaults to 44100.
        return prefs.getInt("preamp_progress", 13230);
    }

    public void setPreampProgress(int value) {
        prefs.edit().putInt("preamp_progress", value).apply();
    }

    public void setToneId(int value) {
        prefs.edit().putInt("tone_id", value).apply();
    }

    public void setFadeLevel(int value) {
        prefs.edit().putInt("fade_level", value).apply();
    }

    public void setReferenceFrequency(int value) {
        prefs.edit().putInt("reference_frequency", value).apply();
    }

    public int getHighToneProgress() {
        // Defaults to 120, which getHighToneValue turns into (120 * 0.02 - 1) * 10 = 14.
        return prefs.getInt("high_tone_progress", 120);
    }

    public void setHighToneProgress(int value) {
        prefs.edit().putInt("high_tone_progress", value).apply();
    }

    public int getLowToneProgress() {
        return prefs.getInt("low_tone_progress", 50);
    }

    public void setLowToneProgress(int value) {
        prefs.edit().putInt("low_tone_progress", value).apply();
    }

    public void setVolumeProgress(int value) {
        prefs.edit().putInt("volume_progress", value).apply();
    }

    public int getChannelMode() {
        // The five play_mode_ keys (channel, surround, scene, stereo, effect) each read -1 until a
        // mode has been saved.
        return prefs.getInt("play_mode_channel", -1);
    }

    public void setChannelMode(int value) {
        prefs.edit().putInt("play_mode_channel", value).apply();
    }

    public int getSurroundMode() {
        return prefs.getInt("play_mode_surround", -1);
    }

    public void setSurroundMode(int value) {
        prefs.edit().putInt("play_mode_surround", value).apply();
    }

    public int getSceneMode() {
        return prefs.getInt("play_mode_scene", -1);
    }

    public void setSceneMode(int value) {
        prefs.edit().putInt("play_mode_scene", value).apply();
    }

    public int getStereoMode() {
        return prefs.getInt("play_mode_stereo", -1);
    }

    public void setStereoMode(int value) {
        prefs.edit().putInt("play_mode_stereo", value).apply();
    }

    public int getEffectMode() {
        return prefs.getInt("play_mode_effect", -1);
    }

    public void setEffectMode(int value) {
        prefs.edit().putInt("play_mode_effect", value).apply();
    }

    public int getBalance() {
        // Balance defaults to 0; the value is stored as given, with no range check here.
        return prefs.getInt("balance", 0);
    }

    public void setBalance(int value) {
        prefs.edit().putInt("balance", value).apply();
    }

    public float getVirtualizerDegree() {
        return prefs.getFloat("virtualizer_degree", 0F);
    }

    public void setVirtualizerDegree(float value) {
        prefs.edit().putFloat("virtualizer_degree", value).apply();
    }

    public float getBassDegree() {
        return prefs.getFloat("bass_degree", 0F);
    }

    public void setBassDegree(float value) {
        prefs.edit().putFloat("bass_degree", value).apply();
    }

    public float getBassKnobDegree() {
        // bass_knob_degree and virtualizer_knob_degree have their own keys, apart from bass_degree
        // and virtualizer_degree; all four read 0 until saved.
        return prefs.getFloat("bass_knob_degree", 0F);
    }

    public void setBassKnobDegree(float value) {
        prefs.edit().putFloat("bass_knob_degree", value).apply();
    }

    public float getVirtualizerKnobDegree() {
        return prefs.getFloat("virtualizer_knob_degree", 0F);
    }

    public void setVirtualizerKnobDegree(float value) {
        prefs.edit().putFloat("virtualizer_knob_degree", value).apply();
    }

    public float getBass() {
        // Bass defaults to -1 and treble to -10 when never saved.
        return prefs.getFloat("bass", -1F);
    }

    public void setBass(float value) {
        prefs.edit().putFloat("bass", value).apply();
    }

    public float getTreble() {
        return prefs.getFloat("treble", -10F);
    }

    public void setTreble(float value) {
        prefs.edit().putFloat("treble", value).apply();
    }

    public float getBassLevel() {
        return prefs.getFloat("bass_level", 0F);
    }

    public void setBassLevel(float value) {
        prefs.edit().putFloat("bass_level", value).apply();
    }

    public float getPreampLevel() {
        return prefs.getFloat("preamp_level", 44100F);
    }

    public void setPreampLevel(float value) {
        prefs.edit().putFloat("preamp_level", value).apply();
    }

    public void setToneValue(float value) {
        prefs.edit().putFloat("tone_value", value).apply();
    }

    public void setTrebleLevel(float value) {
        prefs.edit().putFloat("treble_level", value).apply();
    }

    public float getGlobalVolume() {
        // Global volume reads 10 until saved.
        return prefs.getFloat("global_volume", 10F);
    }

    public void setGlobalVolume(float value) {
        prefs.edit().putFloat("global_volume", value).apply();
    }

    public float getTempo() {
        // Tempo and pitch both read 0 until saved.
        return prefs.getFloat("tempo", 0F);
    }

    public void setTempo(float value) {
        prefs.edit().putFloat("tempo", value).apply();
    }

    public float getPitch() {
        return prefs.getFloat("pitch", 0F);
    }

    public void setPitch(float value) {
        prefs.edit().putFloat("pitch", value).apply();
    }

    public float getVirtualizer() {
        return prefs.getFloat("virtualizer", 0F);
    }

    public void setVirtualizer(float value) {
        prefs.edit().putFloat("virtualizer", value).apply();
    }

    /** Bass boost strength, 0 to 1000, as MusicService last applied it. */
    public int getBassStrength() {
        return prefs.getInt("bass_strength", 0);
    }

    public void setBassStrength(int value) {
        // The value is stored as given; nothing here limits it to the 0 to 1000 range.
        prefs.edit().putInt("bass_strength", value).apply();
    }

    public boolean isEqualizerEnabled() {
        // Every boolean switch here reads false until written, except vibration_enabled, which
        // reads true.
        return prefs.getBoolean("equalizer_enabled", false);
    }

    public void setEqualizerEnabled(boolean value) {
        prefs.edit().putBoolean("equalizer_enabled", value).apply();
    }

    public boolean isVirtualizerEnabled() {
        return prefs.getBoolean("virtualizer_enabled", false);
    }

    public void setVirtualizerEnabled(boolean value) {
        prefs.edit().putBoolean("virtualizer_enabled", value).apply();
    }

    public boolean isBassEnabled() {
        return prefs.getBoolean("bass_enabled", false);
    }

    public void setBassEnabled(boolean value) {
        prefs.edit().putBoolean("bass_enabled", value).apply();
    }

    public boolean isTrebleEnabled() {
        return prefs.getBoolean("treble_enabled", false);
    }

    public void setTrebleEnabled(boolean value) {
        prefs.edit().putBoolean("treble_enabled", value).apply();
    }

    public boolean isVolumeEnabled() {
        return prefs.getBoolean("volume_enabled", false);
    }

    public void setVolumeEnabled(boolean value) {
        prefs.edit().putBoolean("volume_enabled", value).apply();
    }

    public boolean isBassBoostActive() {
        return prefs.getBoolean("bass_boost_active", false);
    }

    public void setBassBoostActive(boolean value) {
        prefs.edit().putBoolean("bass_boost_active", value).apply();
    }

    public boolean isHighToneActive() {
        return prefs.getBoolean("high_tone_active", false);
    }

    public void setHighToneActive(boolean value) {
        prefs.edit().putBoolean("high_tone_active", value).apply();
    }

    public boolean isLowToneActive() {
        return prefs.getBoolean("low_tone_active", false);
    }

    public void setLowToneActive(boolean value) {
        prefs.edit().putBoolean("low_tone_active", value).apply();
    }

    public void setCustomEnabled(boolean value) {
        prefs.edit().putBoolean("custom_enabled", value).apply();
    }

    public void setEffectActive(boolean value) {
        prefs.edit().putBoolean("effect_active", value).apply();
    }

    public boolean isRepeatEnabled() {
        return prefs.getBoolean("repeat_enabled", false);
    }

    public boolean isIntroShown() {
        return prefs.getBoolean("intro_shown", false);
    }

    public boolean isEffectEnabled() {
        return prefs.getBoolean("effect_enabled", false);
    }

    public boolean isVibrationEnabled() {
        // The one boolean setting that is on by default.
        return prefs.getBoolean("vibration_enabled", true);
    }

    public boolean isAutoClose() {
        return prefs.getBoolean("auto_close", false);
    }

    public void setIntroShown() {
        // Writes only true; no method here turns intro_shown back off.
        prefs.edit().putBoolean("intro_shown", true).apply();
    }

    public int getVolumeLevel() {
        // Returns 60 until saved; this int key is separate from the float volume key read by
        // getVolume.
        return prefs.getInt("volume_level", 60);
    }

    public void setVolumeLevel(int level) {
        prefs.edit().putInt("volume_level", level).apply();
    }

    public float getVolume(float defaultVolume) {
        // The caller supplies the default, so the value before the first setVolume depends on the
        // call site.
        return prefs.getFloat("volume", defaultVolume);
    }

    public void setVolume(float volume) {
        prefs.edit().putFloat("volume", volume).apply();
    }

    public int getLastPreset() {
        // last_preset is its own key, written by savePreset; it does not share storage with
        // preset_id.
        return prefs.getInt("last_preset", -1);
    }

    public void savePreset(int preset) {
        prefs.edit().putInt("last_preset", preset).apply();
    }

    public void setCurrentPreset(int preset) {
        // Writes the same preset_id key as setPresetId, so getPresetId returns whichever of the
        // two ran last.
        prefs.edit().putInt("preset_id", preset).apply();
    }

    /** The low tone's pitch, from the saved low tone slider progress. */
    public float getLowToneValue() {
        // Maps progress linearly, with 50 giving 0: the default 50 gives (1 - 1) * 10 = 0, 100
        // gives 10 and 0 gives -10.
        return (getLowToneProgress() * 0.02F - 1.0F) * 10.0F;
    }

    /** The high tone's pitch, from the saved high tone slider progress. */
    public float getHighToneValue() {
        // Same mapping as the low tone; for example, progress 75 gives (1.5 - 1) * 10 = 5.
        return (getHighToneProgress() * 0.02F - 1.0F) * 10.0F;
    }

    /** Level of equalizer band index, in millibels. */
    public int getEqualizerBand(int index) {
        // Bands are stored as floats under band_level_ plus the index and rounded half up on read:
        // 149.5 becomes 150, -149.5 becomes -149, and a band never written reads 0.
        return Math.round(prefs.getFloat("band_level_" + index, 0F));
    }

    public void setBandLevel(int index, float level) {
        // Accepts any index; setBand0Level to setBand9Level are fixed-index shortcuts that call
        // this.
        prefs.edit().putFloat("band_level_" + index, level).apply();
    }

    public void setBand0Level(float level) {
        setBandLevel(0, level);
    }

    public void setBand1Level(float level) {
        setBandLevel(1, level);
    }

    public void setBand2Level(float level) {
        setBandLevel(2, level);
    }

    public void setBand3Level(float level) {
        setBandLevel(3, level);
    }

    public void setBand4Level(float level) {
        setBandLevel(4, level);
    }

    public void setBand5Level(float level) {
        setBandLevel(5, level);
    }

    public void setBand6Level(float level) {
        setBandLevel(6, level);
    }

    public void setBand7Level(float level) {
        setBandLevel(7, level);
    }

    public void setBand8Level(float level) {
        setBandLevel(8, level);
    }

    public void setBand9Level(float level) {
        setBandLevel(9, level);
    }

    public int loadLayoutMode() {
        // layout_mode is its own key, independent of view_mode and album_view_mode.
        return prefs.getInt("layout_mode", 0);
    }

    public void saveLayoutMode(int mode) {
        prefs.edit().putInt("layout_mode", mode).apply();
    }

    public void putArtwork(String key, long id, String path) {
        // The stored key joins the caller's key and the id with an underscore, so key artwork_2
        // and id 42 give artwork_2_42. A null path passed to putString removes the entry.
        prefs.edit().putString(key + "_" + id, path).apply();
    }

    public String getArtwork(String key, long id) {
        // Returns null when nothing was stored for that key and id.
        return prefs.getString(key + "_" + id, null);
    }
}
