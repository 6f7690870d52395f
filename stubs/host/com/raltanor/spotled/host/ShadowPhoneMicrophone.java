/*
 * Stands in for the phone's microphone behind android.media.AudioRecord, in place of Robolectric's
 * ShadowAudioRecord (its minimum buffer size for stereo 16-bit input, 22050 bytes, is not a whole
 * number of 4-byte frames, so AudioRecord refuses it). Buffers hold 20 ms of audio; recording
 * starts; each read fills the buffer with what the microphone hears (16-bit samples of a tone while
 * tone(amplitude) is set, else silence) and takes as long as that much audio lasts.
 * Registered for every run in robolectric.properties.
 */
package com.raltanor.spotled.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class ShadowPhoneMicrophone {

    private static volatile int amplitude;

    @RealObject
    private AudioRecord record;

    /** The microphone hears a tone of this 16-bit amplitude from now on (0: silence). */
    public static void tone(int value) {
        amplitude = value;
    }

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        int bytes;
        if (audioFormat == AudioFormat.ENCODING_PCM_8BIT) {
            bytes = 1;
        } else if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            bytes = 2;
        } else if (audioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
            bytes = 4;
        } else {
            return AudioRecord.ERROR_BAD_VALUE;
        }
        return sampleRate / 50 * channelCount * bytes;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        int level = amplitude;
        for (int i = 0; i + 1 < size; i += 2) {
            short sample = (short) (level * Math.sin(i / 20.0));
            data[offset + i] = (byte) sample;
            data[offset + i + 1] = (byte) (sample >> 8);
        }
        try {
            Thread.sleep(Math.max(1, size * 1000L / (2L * record.getChannelCount() * record.getSampleRate())));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
