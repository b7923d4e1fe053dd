/*
 * Wraps one prefetched media player per sound resource and keeps a single static reference to the
 * sound now playing. Starting a sound stops the previous one, unless the running one has equal or
 * higher priority. A global sound flag gates play, and setSoundEnabled and toggleSound both stop
 * the current sound before changing the flag. Errors while creating or starting a player are
 * caught, which leaves an object whose play does nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

    private static boolean soundEnabled = true;
    private Player player = null;
    private int priority;
    /**
     * The only sound stopCurrent can reach: play sets it after a successful start, and stopCurrent
     * clears it.
     */
    private static MusicPlayer currentPlayer = null;

    public static final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static final void setSoundEnabled(boolean enabled) {
        MusicPlayer.stopCurrent();
        MusicPlayer.soundEnabled = enabled;
    }

    public static final void toggleSound() {
        MusicPlayer.stopCurrent();
        soundEnabled = !soundEnabled;
    }

    public MusicPlayer() {
    }

    public MusicPlayer(String resourcePath, int priority) {
        InputStream stream = getClass().getResourceAsStream(resourcePath);
        try {
            String mimeType = "audio/midi";
            // Only the .amr extension selects AMR; every other path is opened as MIDI.
            if (resourcePath.endsWith(".amr")) {
                mimeType = "audio/amr";
            }
            this.player = Manager.createPlayer(stream, mimeType);
            // Prefetching here is what lets play accept this player, since play only starts a
            // player in the PREFETCHED state.
            this.player.prefetch();
        } catch (Exception e) {
        }
        this.priority = priority;
    }

    public static final void stopCurrent() {
        if (MusicPlayer.currentPlayer != null) {
            MusicPlayer.currentPlayer.stopPlayer();
            MusicPlayer.currentPlayer = null;
        }
    }

    private void stopPlayer() {
        if (this.player == null) {
            return;
        }
        try {
            // Only a running player is stopped, and rewound so that it plays again from the start.
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
                this.player.setMediaTime(0);
            }
        } catch (Exception e) {
        }
    }

    public final void play() {
        if (!soundEnabled) {
            return;
        }
        if (this.player == null) {
            return;
        }
        // A player that is already started or never prefetched is not restarted.
        if (this.player.getState() != Player.PREFETCHED) {
            return;
        }

        // a started player of equal or higher priority keeps playing
        if (MusicPlayer.currentPlayer != null
                && MusicPlayer.currentPlayer.player != null
                && MusicPlayer.currentPlayer.player.getState() == Player.STARTED
                && MusicPlayer.currentPlayer.priority >= this.priority) {
            return;
        }

        // The previous sound is cleared before start so currentPlayer refers to at most one sound;
        // if start throws, currentPlayer stays null.
        MusicPlayer.stopCurrent();
        try {
            this.player.start();
            MusicPlayer.currentPlayer = this;
        } catch (Exception e) {
        }
    }
}
