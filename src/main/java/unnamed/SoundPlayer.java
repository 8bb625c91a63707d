package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's music and effects through the MIDP media API. Without a sound device a
 * track just does not play; nothing is thrown.
 */
public class SoundPlayer {
    private Player player;
    public String lastFile;
    public boolean lastLoop;

    /** file is a bare resource name such as "menu.mid"; a request for the current track is ignored. */
    public void play(String file, boolean loop, int volumeStep) {
        if (player != null && file.equals(lastFile)) {
            return;
        }
        restart(file, loop, volumeStep);
    }

    /** Plays file from its start, whatever plays now. */
    public void restart(String file, boolean loop, int volumeStep) {
        stop();
        lastFile = file;
        lastLoop = loop;
        try {
            InputStream in = getClass().getResourceAsStream("/" + file);
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, file.endsWith(".wav") ? "audio/x-wav" : "audio/midi");
            player.realize();
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable e) {
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
            }
            player = null;
        }
    }
}
