/*
 * Holds two independent static players behind the class lock. TextToSpeech is created on the first
 * startTTS call; until its asynchronous init succeeds, each request replaces pendingText, so only
 * the latest one is spoken once the engine is ready. A failed init drops the engine, and the next
 * call starts a new one. playMedia reuses one MediaPlayer and resets it before loading each asset.
 */
package com.draratra.driver95128.utils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.draratra.driver95128.MyApplication;

import java.util.Locale;

/**
 * Voice prompts: speech through Android's TextToSpeech, short sounds from assets/ through MediaPlayer.
 */
public class Say {

    private static String tag = "Say";
    private static TextToSpeech tts;
    private static boolean ttsReady = false;
    /** Text asked for before the engine finished starting; spoken once it is ready. */
    private static String pendingText;
    private static MediaPlayer mediaPlayer;

    /**
     * Speaks text, cutting off whatever was being spoken.
     */
    public static synchronized void startTTS(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (tts == null) {
            pendingText = text;
            tts = new TextToSpeech(MyApplication.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // onInit arrives asynchronously, so it takes the same lock as startTTS and
                    // stopTTS before it reads or writes the shared fields.
                    synchronized (Say.class) {
                        if (status != TextToSpeech.SUCCESS || tts == null) {
                            Log.e(tag, "TextToSpeech init failed: " + status);
                            // With tts back to null, the next startTTS call creates a fresh
                            // engine.
                            tts = null;
                            return;
                        }
                        tts.setLanguage(Locale.CHINA);
                        ttsReady = true;
                        if (pendingText != null) {
                            speak(pendingText);
                            pendingText = null;
                        }
                    }
                }
            });
        } else if (ttsReady) {
            speak(text);
        } else {
            // The engine exists but is still starting, so a newer request replaces the queued one.
            pendingText = text;
        }
    }

    private static void speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "say");
    }

    public static synchronized void stopTTS() {
        pendingText = null;
        // Before init finishes there is nothing to stop, and clearing pendingText above keeps the
        // queued text from being spoken later.
        if (tts != null && ttsReady) {
            tts.stop();
        }
    }

    /**
     * Plays a sound file from assets/, stopping the one playing before.
     */
    public static synchronized void playMedia(String assetName) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            AssetFileDescriptor fd = MyApplication.getInstance().getAssets().openFd(assetName);
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare is synchronous, so this call blocks until the asset is ready; any failure in
            // these steps is logged and swallowed.
            mediaPlayer.prepare();
            mediaPlayer.start();
            fd.close();
        } catch (Exception e) {
            Log.e(tag, "playMedia " + assetName + ": " + e.getMessage());
        }
    }
}
