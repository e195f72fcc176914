package com.ixtevan.muviz.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * On devices that play music through a tunnel (offloaded) path, the global Visualizer gets no
 * data. A silent player on the normal mixer path keeps the capture fed.
 */
public class TunnelPlayerWorkaround {

    private static final int RATE = 8000;

    /**
     * Returns a started, looping player of a second of silence, or null when the platform refuses
     * it.
     */
    public static MediaPlayer createSilentMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            File file = new File(context.getCacheDir(), "silence.wav");
            if (!file.exists()) {
                writeSilence(file);
            }
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            player.setDataSource(file.getAbsolutePath());
            player.setLooping(true);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }

    /** A mono 8-bit PCM WAV file of one second at RATE Hz; 8-bit silence is the value 128. */
    private static void writeSilence(File file) throws IOException {
        byte[] wav = new byte[44 + RATE];
        putStr(wav, 0, "RIFF");
        putInt(wav, 4, 36 + RATE, 4);
        putStr(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16, 4);
        putInt(wav, 20, 1, 2);
        putInt(wav, 22, 1, 2);
        putInt(wav, 24, RATE, 4);
        putInt(wav, 28, RATE, 4);
        putInt(wav, 32, 1, 2);
        putInt(wav, 34, 8, 2);
        putStr(wav, 36, "data");
        putInt(wav, 40, RATE, 4);
        for (int i = 44; i < wav.length; i++) {
            wav[i] = (byte) 128;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(wav);
        } finally {
            out.close();
        }
    }

    private static void putStr(byte[] arr, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            arr[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] arr, int at, int value, int size) {
        for (int i = 0; i < size; i++) {
            arr[at + i] = (byte) (value >> (8 * i));
        }
    }
}
