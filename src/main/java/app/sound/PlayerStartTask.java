/*
 * Runnable that starts the given player through SoundPlayer.start, which notifies listeners and so
 * can open an audio session.
 */
package app.sound;

public class PlayerStartTask implements Runnable {

    public final AudioRouter audioRouter;
    public final SoundPlayer player;

    public PlayerStartTask(final AudioRouter audioRouter, SoundPlayer player){
        this.audioRouter = audioRouter;
        this.player = player;
    }

    @Override
    public void run() {
        player.start();
    }

}
