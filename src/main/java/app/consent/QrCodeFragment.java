/*
 * Base screen for a QR code page. onCreateView inflates one shared layout, finds the title,
 * subtitle and image views, then calls bindTitle, bindSubtitle and renderQrCode in that order so a
 * subclass can fill them. The view fields are set only in onCreateView, so these hooks must not
 * run before it.
 */
package app.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bridemex.radars_uk_free.R;

public abstract class QrCodeFragment extends Fragment {
    public TextView qrTitle;
    public TextView qrSubtitle;
    public ImageView qrImage;
    public View rootView;

    public abstract void bindSubtitle();

    public abstract void bindTitle();

    public final View getRootView() {
        return rootView;
    }

    public final void setRootView(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tv_qr_code, container, false);
        // The views are looked up before the hooks run, because each hook reaches them through the
        // getters.
        qrTitle = getRootView().findViewById(R.id.qr_title);
        qrSubtitle = getRootView().findViewById(R.id.qr_subtitle);
        qrImage = getRootView().findViewById(R.id.qr_image);

        bindTitle();
        bindSubtitle();
        // Called last. VendorPolicyQrFragment, for example, reads the image view's context to size
        // the code.
        renderQrCode();

        return getRootView();
    }

    public abstract void renderQrCode();

    @NonNull
    public final TextView getQrTitle() {
        return qrTitle;
    }

    public final void setQrTitle(@NonNull TextView qrTitle) {
        this.qrTitle = qrTitle;
    }

    @NonNull
    public final TextView getQrSubtitle() {
        return qrSubtitle;
    }

    public final void setQrSubtitle(@NonNull TextView qrSubtitle) {
        this.qrSubtitle = qrSubtitle;
    }

    @NonNull
    public final ImageView getQrImage() {
        return qrImage;
    }

    public final void setQrImage(@NonNull ImageView qrImage) {
        this.qrImage = qrImage;
    }
}
