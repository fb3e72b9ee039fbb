/*
 * Runnable that hands the router's current stream type to a callback, for example
 * STREAM_VOICE_CALL while Bluetooth routing applies. A null callback makes run do nothing.
 */
package app.sound;

import app.core.util.Consumer;

public class CallbackRunnable implements Runnable {

    public final AudioRouter audioRouter;
    public final Consumer<Integer> callback;

    public CallbackRunnable(final AudioRouter audioRouter, final Consumer<Integer> callback){
        this.audioRouter = audioRouter;
        this.callback = callback;
    }

    @Override
    public void run() {
        if(callback != null){
            callback.accept(audioRouter.getStreamType());
        }
    }

}
