// Stand-in for the audio device: a Robolectric shadow of AudioTrack that plays 16-bit writes as
// a device would, taking their playing time, and hands them on to ShadowAudioTrack's listeners.
package com.dalbetro.cerealbox.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicLong;

@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {
    /** How many shorts all tracks have been written. */
    public static final AtomicLong shortsWritten = new AtomicLong();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        shortsWritten.addAndGet(size);
        byte[] bytes = new byte[size * 2];
        for (int i = 0; i < size; i++) {
            bytes[2 * i] = (byte) data[offset + i];
            bytes[2 * i + 1] = (byte) (data[offset + i] >> 8);
        }
        native_write_byte(bytes, 0, bytes.length, format, blocking);
        // Blocking writes sleep their whole playing time at a fixed 44100 Hz stereo rate, while a
        // real AudioTrack only waits for buffer room, at its own rate.
        if (blocking) {
            // 44100 frames of two shorts a second
            long micros = size * 1000000L / (44100 * 2);
            try {
                Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
