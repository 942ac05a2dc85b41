/*
 * Stand-in for the BASS audio library, which no registry serves: only the members the app calls, written
 * from their callers. It reads PCM WAV files for real (8/16/24/32-bit integer samples, given out as 16-bit
 * like a default decoding stream): lengths, data, levels, positions, attributes and their slides, the end
 * sync and the loop flag. There is no audio device: play and pause only move the position (with the clock,
 * at the rate the tempo attributes of BASS_FX give) and the state. Samples are never time-stretched.
 */
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_POSITION = 7;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_DECODE = 38;
    public static final int BASS_ERROR_FILEFORM = 41;
    public static final int BASS_ERROR_ENDED = 45;

    public static final int BASS_SAMPLE_LOOP = 4;
    public static final int BASS_STREAM_PRESCAN = 0x20000;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_LEVEL_MONO = 1;
    public static final int BASS_LEVEL_STEREO = 2;
    public static final int BASS_LEVEL_RMS = 4;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
        public int flags;
        public int origres;
    }

    static final class Stream {
        RandomAccessFile file;
        long dataStart;
        int sampleBytes;
        int chans;
        int freq;
        long frames;
        int flags;
        double pos;
        boolean playing;
        boolean paused;
        long since;
        Stream source;
        final Map<Integer, Float> attribs = new HashMap<>();
        final Map<Integer, double[]> slides = new HashMap<>();
        final List<Object[]> endSyncs = new ArrayList<>();

        long length() {
            return frames * chans * 2;
        }
    }

    private static final Map<Integer, Stream> streams = new HashMap<>();
    private static int nextHandle = 1;
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> BASS_OK);

    private static int fail(int code) {
        error.set(code);
        return 0;
    }

    private static Stream get(int handle) {
        Stream s = streams.get(handle);
        error.set(s == null ? BASS_ERROR_HANDLE : BASS_OK);
        return s;
    }

    static synchronized int add(Stream s) {
        int handle = nextHandle++;
        streams.put(handle, s);
        return handle;
    }

    static synchronized Stream decodeSource(int handle) {
        Stream s = get(handle);
        return s != null && (s.flags & BASS_STREAM_DECODE) != 0 ? s : null;
    }

    /**
     * Every argument is ignored and true is always returned with no output device opened, whereas
     * the library's BASS_Init sets up a device and can fail.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /**
     * Offset and length are ignored, so the stream always covers the whole file, unlike the
     * library, where they select a section of it.
     */
    public static synchronized int BASS_StreamCreateFile(String path, long offset, long length, int flags) {
        if (path == null) {
            return fail(BASS_ERROR_FILEOPEN);
        }
        Stream s = new Stream();
        try {
            s.file = new RandomAccessFile(path, "r");
        } catch (IOException e) {
            return fail(BASS_ERROR_FILEOPEN);
        }
        try {
            byte[] head = new byte[12];
            s.file.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                throw new IOException("not a WAV file");
            }
            int bits = 0;
            long dataSize = -1;
            byte[] chunk = new byte[8];
            while (dataSize < 0) {
                s.file.readFully(chunk);
                ByteBuffer b = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = b.getInt(4) & 0xffffffffL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    s.file.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    int tag = f.getShort(0) & 0xffff;
                    if (tag != 1 && tag != 0xfffe) {
                        throw new IOException("not PCM");
                    }
                    s.chans = f.getShort(2);
                    s.freq = f.getInt(4);
                    bits = f.getShort(14);
                    if ((size & 1) != 0) s.file.skipBytes(1);
                } else if (id.equals("data")) {
                    dataSize = Math.min(size, s.file.length() - s.file.getFilePointer());
                } else {
                    s.file.seek(s.file.getFilePointer() + size + (size & 1));
                }
            }
            if (bits % 8 != 0 || bits < 8 || bits > 32 || s.chans < 1 || s.freq < 1) {
                throw new IOException("unsupported format");
            }
            s.sampleBytes = bits / 8;
            s.dataStart = s.file.getFilePointer();
            s.frames = dataSize / (s.sampleBytes * s.chans);
        } catch (IOException e) {
            try {
                s.file.close();
            } catch (IOException ignored) {
            }
            return fail(BASS_ERROR_FILEFORM);
        }
        s.flags = flags;
        return add(s);
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Stream s = streams.remove(handle);
        if (s == null) {
            return fail(BASS_ERROR_HANDLE) != 0;
        }
        if (s.source != null) {
            if ((s.flags & BASS_FX.BASS_FX_FREESOURCE) == 0) return true;
            for (Map.Entry<Integer, Stream> e : streams.entrySet()) {
                if (e.getValue() == s.source) {
                    BASS_StreamFree(e.getKey());
                    break;
                }
            }
        } else {
            try {
                s.file.close();
            } catch (IOException ignored) {
            }
        }
        return true;
    }

    public static synchronized int BASS_ChannelFlags(int handle, int flags, int mask) {
        Stream s = get(handle);
        if (s == null) return -1;
        s.flags = (s.flags & ~mask) | (flags & mask);
        return s.flags;
    }

    /**
     * Param is ignored and only BASS_SYNC_END syncs are stored, so other sync types are accepted
     * but never fire. The return is the count of stored end syncs rather than the unique sync
     * handle the library gives, so another type on a channel with no end syncs yields 0, the
     * library's failure value.
     */
    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream s = get(handle);
        if (s == null) return 0;
        if (type == BASS_SYNC_END) {
            s.endSyncs.add(new Object[]{proc, user});
        }
        return s.endSyncs.size();
    }

    public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        Stream s = get(handle);
        if (s == null) return false;
        info.freq = s.freq;
        info.chans = s.chans;
        info.flags = s.flags;
        info.origres = s.sampleBytes * 8;
        return true;
    }

    /**
     * Mode is ignored: the result is always the length in bytes of the 16-bit output.
     */
    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Stream s = get(handle);
        return s == null ? -1 : s.length();
    }

    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        Stream s = get(handle);
        return s == null ? -1 : pos / (s.freq * s.chans * 2.0);
    }

    public static synchronized long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        Stream s = get(handle);
        return s == null ? -1 : (long) (pos * s.freq) * s.chans * 2;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Stream s = get(handle);
        if (s == null) return -1;
        advance(s, handle);
        long pos = (long) s.pos;
        return pos - pos % (s.chans * 2);
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Stream s = get(handle);
        if (s == null) return false;
        if (pos < 0 || pos > s.length()) {
            return fail(BASS_ERROR_POSITION) != 0;
        }
        advance(s, handle);
        s.pos = pos - pos % (s.chans * 2);
        return true;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream s = get(handle);
        if (s == null) return false;
        if ((s.flags & BASS_STREAM_DECODE) != 0) {
            return fail(BASS_ERROR_DECODE) != 0;
        }
        if (restart) s.pos = 0;
        s.playing = true;
        s.paused = false;
        s.since = SystemClock.uptimeMillis();
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Stream s = get(handle);
        if (s == null) return false;
        advance(s, handle);
        if (!s.playing) {
            return fail(BASS_ERROR_NOPLAY) != 0;
        }
        s.playing = false;
        s.paused = true;
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Stream s = get(handle);
        if (s == null) return BASS_ACTIVE_STOPPED;
        if ((s.flags & BASS_STREAM_DECODE) != 0) {
            return s.pos < s.length() ? BASS_ACTIVE_PLAYING : BASS_ACTIVE_STOPPED;
        }
        advance(s, handle);
        return s.playing ? BASS_ACTIVE_PLAYING : s.paused ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_STOPPED;
    }

    /**
     * Any attribute number and value is accepted without a range check, whereas the library
     * rejects an attribute the channel does not have.
     */
    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Stream s = get(handle);
        if (s == null) return false;
        advance(s, handle);
        s.slides.remove(attrib);
        s.attribs.put(attrib, value);
        return true;
    }

    /**
     * An attribute never set reads as 0 (1 for volume) and the call succeeds, where the library
     * fails for an attribute the channel lacks.
     */
    public static synchronized boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Stream s = get(handle);
        if (s == null) return false;
        value.value = attribute(s, attrib, attrib == BASS_ATTRIB_VOL ? 1 : 0);
        return true;
    }

    public static synchronized boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
        Stream s = get(handle);
        if (s == null) return false;
        float from = attribute(s, attrib, attrib == BASS_ATTRIB_VOL ? 1 : 0);
        s.attribs.put(attrib, time <= 0 ? value : from);
        if (time > 0) {
            s.slides.put(attrib, new double[]{from, value, SystemClock.uptimeMillis(), time});
        }
        return true;
    }

    /** Reads 16-bit sample data from a decoding channel; -1 once it has ended. */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Stream s = get(handle);
        if (s == null) return -1;
        // Only decoding channels give data here, while the library also returns data from a
        // playing channel's buffer. Length is taken as a plain byte count, so flags the library
        // reads from it, such as the FFT and float ones, are not honoured.
        if ((s.flags & BASS_STREAM_DECODE) == 0) {
            fail(BASS_ERROR_NOPLAY);
            return -1;
        }
        long frame = (long) s.pos / (s.chans * 2);
        if (frame >= s.frames) {
            fail(BASS_ERROR_ENDED);
            return -1;
        }
        int count = (int) Math.min(length / (s.chans * 2), s.frames - frame);
        short[] samples = read(s, frame, count);
        if (samples == null) return -1;
        ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        out.clear();
        for (short v : samples) out.putShort(v);
        s.pos += count * s.chans * 2;
        return count * s.chans * 2;
    }

    /** Levels (0..1) of the next {@code length} seconds: a decoding channel moves past them. */
    public static synchronized boolean BASS_ChannelGetLevelEx(int handle, float[] levels, float length, int flags) {
        Stream s = get(handle);
        if (s == null) return false;
        // For a playing channel the levels come from the data just ahead of the position, not from
        // the audio just heard as in the library.
        advance(s, handle);
        long frame = (long) s.pos / (s.chans * 2);
        int count = (int) Math.min((long) (length * s.freq), s.frames - frame);
        if (count <= 0) {
            return fail(BASS_ERROR_ENDED) != 0;
        }
        short[] samples = read(s, frame, count);
        if (samples == null) return false;
        int outs = (flags & BASS_LEVEL_MONO) != 0 ? 1 : 2;
        for (int o = 0; o < outs; o++) {
            double sum = 0, peak = 0;
            int n = 0;
            for (int i = 0; i < count; i++) {
                for (int c = 0; c < s.chans; c++) {
                    if (outs == 2 && s.chans > 1 && c != o) continue;
                    double v = Math.abs(samples[i * s.chans + c] / 32768.0);
                    sum += v * v;
                    peak = Math.max(peak, v);
                    n++;
                }
            }
            levels[o] = (float) ((flags & BASS_LEVEL_RMS) != 0 ? Math.sqrt(sum / n) : peak);
        }
        if ((s.flags & BASS_STREAM_DECODE) != 0) {
            s.pos += count * s.chans * 2;
        }
        return true;
    }

    static float attribute(Stream s, int attrib, float fallback) {
        double[] slide = s.slides.get(attrib);
        if (slide != null) {
            double t = (SystemClock.uptimeMillis() - slide[2]) / slide[3];
            if (t < 1) {
                return (float) (slide[0] + (slide[1] - slide[0]) * t);
            }
            s.slides.remove(attrib);
            s.attribs.put(attrib, (float) slide[1]);
        }
        Float v = s.attribs.get(attrib);
        return v == null ? fallback : v;
    }

    // Moves a playing channel on by the time since its last move; at the end it loops or stops, and
    // the end syncs fire.
    private static void advance(Stream s, int handle) {
        if (!s.playing) return;
        long now = SystemClock.uptimeMillis();
        double rate = (1 + attribute(s, BASS_FX.BASS_ATTRIB_TEMPO, 0) / 100)
                * attribute(s, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, s.freq) / s.freq;
        s.pos += (now - s.since) / 1000.0 * s.freq * s.chans * 2 * Math.max(rate, 0);
        s.since = now;
        long len = s.length();
        if (s.pos < len) return;
        if ((s.flags & BASS_SAMPLE_LOOP) != 0 && len > 0) {
            s.pos %= len;
        } else {
            s.pos = len;
            s.playing = false;
        }
        // End syncs run here on the calling thread, only when some call moves the position, and
        // get 0 as the sync handle. The library calls them from its own thread when the end is
        // reached, with the handle BASS_ChannelSetSync returned.
        for (Object[] sync : new ArrayList<>(s.endSyncs)) {
            ((SYNCPROC) sync[0]).SYNCPROC(0, handle, 0, sync[1]);
        }
    }

    private static short[] read(Stream s, long frame, int count) {
        Stream src = s.source != null ? s.source : s;
        int frameBytes = s.sampleBytes * s.chans;
        byte[] raw = new byte[count * frameBytes];
        try {
            src.file.seek(s.dataStart + frame * frameBytes);
            src.file.readFully(raw);
        } catch (IOException e) {
            fail(BASS_ERROR_FILEFORM);
            return null;
        }
        short[] out = new short[count * s.chans];
        for (int i = 0; i < out.length; i++) {
            int at = i * s.sampleBytes;
            out[i] = s.sampleBytes == 1
                    ? (short) (((raw[at] & 0xff) - 128) << 8)
                    : (short) ((raw[at + s.sampleBytes - 1] << 8) | (raw[at + s.sampleBytes - 2] & 0xff));
        }
        return out;
    }
}
