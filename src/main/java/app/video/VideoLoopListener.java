package app.video;

import android.media.MediaPlayer;

import com.renroren.ui.VideoView;

/**
 * Listen to video 'end of runtime' and order to replay it when the view is looping.
 */
public class VideoLoopListener implements MediaPlayer.OnCompletionListener {
	public final VideoView videoView;

	public VideoLoopListener(VideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * Restart reproduction once it has ended.
	 * @param mediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (videoView.looping) {
			// Playback restarts only after the seek has finished, so it resumes from the start.
			// The listener stays set, so any later seek also starts playback.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.seekTo(0);
		}
	}
}
