package app.alert2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.bridemex.radarbot.ui.MicEditText;

import app.radar.BaseActivity;

/**
 * Mic button of a MicEditText: asks for RECORD_AUDIO and starts listening once it is granted; a
 * tap while listening stops.
 */
public final class MicClickListener implements View.OnClickListener {
    public final MicEditText view;

    public MicClickListener(MicEditText view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (view.listening) {
            MicEditText.stopMic(view);
            return;
        }
        BaseActivity.getActivity().requestPermission(Manifest.permission.RECORD_AUDIO, new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(int result) {
                if (result == PackageManager.PERMISSION_GRANTED)
                    MicEditText.startMic(view);
            }
        });
    }
}
