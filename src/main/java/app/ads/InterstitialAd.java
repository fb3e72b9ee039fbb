package app.ads;

import android.content.Context;

import f.f.b.d.a.f_2;
import f.f.b.d.a.l_2;
import f.f.b.d.a.m_2;
import app.radar.BaseActivity;

/**
 * Custom Interstitial Ad.
 */
public class InterstitialAd {

    /**
     * Must be set before load().
     */
    public String adUnitId;
    public AdCallback listener;
    public boolean loaded;
    public f.f.b.d.a.z.a ad;
    public final Context context;

    public final f.f.b.d.a.z.b loadCallback = new f.f.b.d.a.z.b() {

        @Override
        public void a(m_2 error) {
            if (listener != null) {
                listener.onFailed(error.a);
            }
        }

        @Override
        public void b(Object ad) {
            // The ad is stored, marked loaded and given the show callback before the listener
            // hears onLoaded, so the listener may call show() right away.
            InterstitialAd.this.ad = (f.f.b.d.a.z.a) ad;

            loaded = true;

            InterstitialAd.this.ad.c(InterstitialAd.this.showCallback);

            if (listener != null) {
                listener.onLoaded();
            }
        }
    };

    public final l_2 showCallback = new l_2() {
        @Override public void b (f.f.b.d.a.a error) {
            if ( listener != null ) {
                listener.onFailed(error.a);
            }
        }

        @Override public void a () {
            if ( listener != null ) {
                listener.onClosed();
            }
        }
    };

    public InterstitialAd(Context context) {
        // The application context is kept so this object does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void load(f_2 adRequest) {
        f.f.b.d.a.z.a.b(context, adUnitId, adRequest, loadCallback);
    }

    public void show() {
        // Call only after onLoaded, because ad is null before the first successful load.
        ad.e(BaseActivity.getActivity());

        // Only the loaded flag is cleared. ad stays set, so getResponseId() still works after
        // showing.
        loaded = false;
    }

    public String getResponseId() {
        // Null before any successful load.
        return ad != null ? ad.a().a() : null;
    }

}
