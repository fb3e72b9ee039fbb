/*
 * Fills the QR screen with the selected vendor's privacy policy: a translated title, the view
 * model's lazy link text as subtitle, and an image that encodes the policy URL with ZXing.
 * onCreate fetches the vendor view model, and it runs before onCreateView, where the base class
 * calls the three hooks that read it.
 */
package app.consent;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.bridemex.radars_uk_free.R;

import io.didomi.sdk.Vendor;

public final class VendorPolicyQrFragment extends QrCodeFragment {
    public VendorDetailViewModel model;

    public final VendorDetailViewModel getModel() {
        return model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DidomiComponent component = (DidomiComponent) ServiceLocator.getComponent();
        model = component.vendorDisclosureViewModelProvider.get();
    }

    @Override
    public void renderQrCode() {
        final Bitmap bitmap;
        // The requested code is square, sized in pixels from a dimension resource. The bitmap
        // below takes the width and height the matrix reports.
        final int size = getQrImage().getContext().getResources().getDimensionPixelSize(R.dimen.didomi_tv_qr_code_size);
        final Vendor vendor = getModel().selectedVendor.getValue();
        final String text = vendor == null ? null : vendor.getPrivacyPolicyUrl();
        // No vendor or no URL leaves a null bitmap, which clears the image.
        if (text != null) {
            final BitMatrix newResult;
            try {
                newResult = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, null);
            } catch (IllegalArgumentException illegalArgumentException) {
                getQrImage().setImageBitmap(null);
                return;
            } catch (WriterException writerException) {
                throw sneakyThrow(writerException);
            }
            int w = newResult.getWidth();
            int h = newResult.getHeight();
            int[] pixels = new int[w * h];
            // Each matrix cell becomes one pixel, row by row, at index y * w + x. For example,
            // with w = 200, cell (3, 1) lands at 203. Set cells are black and clear cells white.
            for (int y = 0; y < h; y++) {
                int offset = y * w;

                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = newResult.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Stride w matches the row layout filled above, so each row starts at offset y * w.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } else {
            bitmap = null;
        }
        getQrImage().setImageBitmap(bitmap);
    }

    @Override
    public void bindSubtitle() {
        // The lazy value is computed once per view model, so later QR screens from the same model
        // show the first text it built.
        getQrSubtitle().setText(getModel().privacyPolicyLinkText.getValue());
    }

    @Override
    public void bindTitle() {
        getQrTitle().setText(getModel().languagesHelper
                .translate("vendor_privacy_policy_screen_title", TextCase.UPPER_CASE, null));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
