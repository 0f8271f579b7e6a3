/*
 * Java front end for a native writer that takes encoded audio and video tracks and writes them to
 * a destination. The constructor obtains a native handle from _init, and every other method passes
 * that handle to a native function, returning its int result where one exists. Tracks are
 * described by codec settings plus extra data, and frames are written with a track index,
 * timestamps and flags. Native code reports events through onEvent, which forwards them to the
 * listener set through a(a).
 */
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.util.e;

import java.nio.ByteBuffer;

public class FilePubWrapper {
    public static final int a = 1;
    public static final int b = 2;

    private static final String c = "FilePubWrapper";
    /**
     * Native handle from _init, passed unchanged to every native call; it is not cleared here,
     * even after c().
     */
    private long d;
    private a e_2;

    public void a(a listener) {
        this.e_2 = listener;
    }

    public FilePubWrapper() {
        d = _init();
    }

    public int a(String dst) {
        return _startRecording(d, dst);
    }

    public void a(boolean state) {
        _set_audio_only(d, state);
    }

    public void b(boolean state) {
        _set_video_only(d, state);
    }

    public int a(int codecId, int width, int height, float frameRate,
                 int bitRate, ByteBuffer extraData) {
        // Only extraData.limit() bytes are passed as the size, so the limit must mark the end of
        // the codec data. A null buffer throws NullPointerException before the native call.
        return _add_video_track(d, codecId, width, height,
                frameRate, bitRate, extraData, extraData.limit());
    }

    public int a(int codecId, int sampleFmt, int sampleRate,
                 int channels, int bitRate, ByteBuffer extraData) {
        return _add_audio_track(d, codecId, sampleFmt, sampleRate,
                channels, bitRate, extraData, extraData.limit());
    }

    public int a(int trackIndex, ByteBuffer data, long pts, long dts, int flags) {
        // The buffer's limit is passed as the frame size; pts and dts go through as given.
        return _write_frame(d, trackIndex, data, data.limit(), pts, dts, flags);
    }

    public void a() {
        _abort(d);
    }

    public int b() {
        return _stop(d);
    }

    public void c() {
        _release(d);
    }

    // Called from native code
    private void onEvent(int code, long msg) {
        // Events that arrive before a listener is set are dropped.
        if (e_2 != null) {
            e_2.a(code, msg);
        }
    }

    static {
        e.a();
    }

    private native long _init();

    private native int _startRecording(long handle, String dst);

    private native void _set_video_only(long handle, boolean state);

    private native void _set_audio_only(long handle, boolean state);

    private native int _add_video_track(long handle, int codecId, int width, int height,
                                        float frameRate, int bitRate, ByteBuffer extraData, int size);

    private native int _add_audio_track(long handle, int codecId, int sampleFmt, int sampleRate,
                                        int channels, int bitRate, ByteBuffer extraData, int size);

    private native int _write_frame(long handle, int trackIndex, ByteBuffer data, int size, long pts, long dts, int flags);

    private native void _abort(long handle);

    private native int _stop(long handle);

    private native void _release(long handle);

    /**
     * Callback that receives the code and long value passed to onEvent.
     */
    public interface a {
        void a(int code, long msg);
    }
}
