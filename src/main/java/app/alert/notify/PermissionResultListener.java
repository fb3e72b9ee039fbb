/*
 * Handles the audio permission result for the mic button. For result 0 it starts speech
 * recognition if not already listening. It first takes transient exclusive audio focus on the
 * music stream, marks the fragment as listening and shows the mic as busy until the recognizer
 * reports ready. For result -2 it builds a non-cancelable warning whose OK button opens the
 * application details settings screen. Any other result does nothing.
 */
package app.alert.notify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bridemex.radars_uk_free.R;

import app.radar.BaseActivity;
import app.ui.dialog.CustomAlertDialog;

public class PermissionResultListener implements BaseActivity.PermissionCallback {
    public final NotifyAlertFragment fragment;

    public PermissionResultListener(NotifyAlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionResult(int result) {
        CustomAlertDialog.Builder builder = null;

        switch (result) {
            case -2: {
                builder = new CustomAlertDialog.Builder(BaseActivity.getActivity());
                builder.setMessage(R.string.permission_always_denied_warning);
                builder.setButton(DialogInterface.BUTTON_POSITIVE, R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened from a runnable posted to the main looper
                        // rather than directly inside the click callback.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.bridemex.radars_uk_free", null));
                                BaseActivity.getActivity().startActivity(intent);
                            }
                        });
                    }
                });
                builder.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel, null);
                break;
            }
            case 0: {
                // Prevents a second start if a result arrives while already listening;
                // speechRecognizer exists because the mic button is hidden when recognition is
                // unavailable.
                if (fragment.listening == false) {
                    AudioManager audioManager = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

                    fragment.updateMicButton(1);
                    fragment.listening = true;
                    fragment.speechRecognizer.startListening(fragment.speechIntent);
                }
                break;
            }
        }

        if (builder != null) {
            // Title and cancelable are applied after the switch to whichever dialog was built.
            builder.setTitle(fragment.getContext().getString(R.string.permision_warning));
            builder.params.cancelable = false;
            new CustomAlertDialog(builder).show();
        }
    }
}
