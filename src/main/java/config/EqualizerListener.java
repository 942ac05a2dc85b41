package config;

/** Told by MusicService when an equalizer band level changes. */
public interface EqualizerListener {
    void onBandLevelChanged(int band, float level);
}
