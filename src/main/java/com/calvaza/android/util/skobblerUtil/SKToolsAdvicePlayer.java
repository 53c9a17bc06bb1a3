package com.calvaza.android.util.skobblerUtil;

import android.media.MediaPlayer;

import com.calvaza.android.util.MapUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays a navigation advice: the named sound files, one after another, from the English sound
 * folder of the advisor resources MapUtils sets up. A new advice stops the one playing.
 */
public class SKToolsAdvicePlayer {

    private static SKToolsAdvicePlayer instance;

    private MediaPlayer player;

    public static synchronized SKToolsAdvicePlayer getInstance() {
        if (instance == null) {
            instance = new SKToolsAdvicePlayer();
        }
        return instance;
    }

    /**
     * The folder the advice names are found in: the advisor resource path MapUtils sets
     * (<map path>Advisor/Languages), then the voice "en" and its sound_files.
     */
    public static String getSoundFilesPath() {
        return MapUtils.getMapPath() + "Advisor" + File.separator + "Languages" + File.separator
                + "en" + File.separator + "sound_files" + File.separator;
    }

    public synchronized void playAdvice(String[] audioFiles, int priority) {
        stop();
        play(audioFiles, 0);
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Plays audioFiles[index] and goes on with the next when it ends. A file that cannot be played
     * is skipped.
     */
    private void play(final String[] audioFiles, final int index) {
        if (index >= audioFiles.length) {
            return;
        }
        String name = audioFiles[index];
        String path = getSoundFilesPath() + (name.contains(".") ? name : name + ".mp3");
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            player = null;
            play(audioFiles, index + 1);
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completed) {
                synchronized (SKToolsAdvicePlayer.this) {
                    if (player == completed) {
                        completed.release();
                        player = null;
                        play(audioFiles, index + 1);
                    }
                }
            }
        });
        mp.start();
    }
}
