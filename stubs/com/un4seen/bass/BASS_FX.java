/*
 * Stand-in for the BASS_FX add-on, which no registry serves: the tempo stream the app calls. It wraps a
 * decoding stream of the BASS stand-in; its tempo, pitch and rate attributes are kept, and the tempo and
 * rate move its position faster or slower while it plays. The samples it gives out are not time-stretched.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_ATTRIB_TEMPO_FREQ = 0x10002;

    /**
     * Non-decoding channel: error stays BASS_OK, where BASS_FX gives BASS_ERROR_DECODE.
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        BASS.Stream source = BASS.decodeSource(chan);
        if (source == null) {
            return 0;
        }
        BASS.Stream s = new BASS.Stream();
        s.source = source;
        s.dataStart = source.dataStart;
        s.sampleBytes = source.sampleBytes;
        s.chans = source.chans;
        s.freq = source.freq;
        s.frames = source.frames;
        s.flags = flags;
        s.attribs.put(BASS_ATTRIB_TEMPO_FREQ, (float) source.freq);
        return BASS.add(s);
    }
}
