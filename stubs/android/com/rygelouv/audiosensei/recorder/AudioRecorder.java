// Stand-in for audiosensei (com.rygelouv.audiosensei, not served): records the microphone (AudioRecord,
// mono 16 kHz, PCM in the given AudioFormat encoding) into a WAV file <external files>/Music/<name>.wav.
// getInstance() is the recorder the builder started last; the file is complete once stopRecording returns.
package com.rygelouv.audiosensei.recorder;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecorder {
    private static final int SAMPLE_RATE = 16000;
    private static AudioRecorder instance;
    private final String path;
    private final int format;
    private volatile boolean recording;
    private Thread thread;

    public static class Builder {
        private Activity activity;
        private String fileName;
        private int format = AudioFormat.ENCODING_PCM_16BIT;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public AudioRecorder start() {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            instance = new AudioRecorder(new File(dir, fileName + ".wav").getPath(), format);
            instance.record();
            return instance;
        }
    }

    private AudioRecorder(String path, int format) {
        this.path = path;
        this.format = format;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static AudioRecorder getInstance() {
        return instance;
    }

    public String getAudioFilePath() {
        return path;
    }

    public void stopRecording() {
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException ignore) {
        }
    }

    public void cancelRecording() {
        stopRecording();
        new File(path).delete();
    }

    private void record() {
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int bits = format == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
                int byteRate = SAMPLE_RATE * bits / 8;
                byte[] buffer = new byte[byteRate / 10];
                AudioRecord mic = null;
                try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
                    out.setLength(0);
                    out.write(header(0, bits));
                    mic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, format,
                            Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, format), buffer.length));
                    mic.startRecording();
                    long started = System.nanoTime();
                    long size = 0;
                    while (recording) {
                        // Never ahead of the clock: a microphone gives byteRate bytes per second.
                        if (size > (System.nanoTime() - started) / 1000000 * byteRate / 1000) {
                            Thread.sleep(20);
                            continue;
                        }
                        int read = mic.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            size += read;
                        }
                    }
                    mic.stop();
                    out.seek(0);
                    out.write(header(size, bits));
                } catch (Exception ignore) {
                } finally {
                    if (mic != null) mic.release();
                }
            }
        });
        thread.start();
    }

    private static byte[] header(long size, int bits) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt((int) (36 + size)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * bits / 8).putShort((short) (bits / 8)).putShort((short) bits)
                .put("data".getBytes()).putInt((int) size).array();
    }
}
