package app.radar;

/** Hides the extra buttons bar when its 10 s are up. */
public final class HideButtonsRunnable implements Runnable {
    public final RadarMapFragment.ButtonAutoHider hider;

    public HideButtonsRunnable(RadarMapFragment.ButtonAutoHider hider) {
        this.hider = hider;
    }

    @Override
    public void run() {
        hider.setBarOpen(false);
    }
}
