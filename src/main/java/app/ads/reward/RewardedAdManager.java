package app.ads.reward;

import android.content.Context;

import f.f.b.d.a.d0.c;
import f.f.b.d.a.l_2;
import f.f.b.d.a.m_2;
import f.f.b.d.a.p;

public class RewardedAdManager {

    /** Singleton instance and its lock. */
    public static final Object LOCK = new Object();
    public static RewardedAdManager instance;

    /** Listeners */
    public RewardCallback listener;

    /** Inner vars. */
    public final Context context;
    public boolean loaded;
    public f.f.b.d.a.d0.b ad;

    public final c loadCallback = new c() {

        @Override
        public void a(m_2 loadAdError) {
            if (listener != null) {
                listener.onError(loadAdError.a);
            }
        }

        @Override
        public void b(Object rewardedAd) {
            // The listener hears onLoaded before ad and loaded are set, so code inside onLoaded
            // still sees the previous state.
            if (listener != null ) {
                listener.onLoaded();
            }

            ad = (f.f.b.d.a.d0.b) rewardedAd;
            // A null result leaves loaded false and attaches no show callback.
            if ( ad != null ) {
                ad.b(showCallback);
                loaded = true;
            } else {
                loaded = false;
            }
        }
    };

    public final l_2 showCallback = new l_2() {
        // These two show events are ignored.
        @Override
        public void c() {
        }

        @Override
        public void d() {
        }

        @Override
        public void b(f.f.b.d.a.a error) {
            if (listener != null ) {
                listener.onError(error.a);
            }
        }

        @Override
        public void a() {
            if (listener != null ) {
                listener.onClosed();
            }
        }
    };

    /**
     * A single request with default settings, created once per manager.
     */
    public final p adRequest = new p() {
    };

    public RewardedAdManager(Context context) {
        // The application context is kept so the manager, which may be held by the static
        // instance, does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

}
