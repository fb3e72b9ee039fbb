package app.radar;

public final class StartupCallback implements f.f.b.d.k.b.c {
    public final RadarMapFragment target;

    public StartupCallback(RadarMapFragment target) {
        this.target = target;
    }

    /**
     * Each call to a() redraws the target fragment's arrow.
     */
    @Override
    public final void a() {
        target.updateArrow();
    }
}
