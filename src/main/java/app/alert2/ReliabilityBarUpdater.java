/*
 * Runnable wrapper that calls updateSegments on the ReliabilityBarView given at construction, so
 * the refresh can be queued as a task.
 */
package app.alert2;

import com.bridemex.radarbot.ui.ReliabilityBarView;

// Refreshes the segments of a reliability bar
public class ReliabilityBarUpdater implements Runnable {
    public final ReliabilityBarView bar;

    public ReliabilityBarUpdater(ReliabilityBarView bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        ReliabilityBarView bar = this.bar;
        int[] colors = ReliabilityBarView.segmentColors;
        bar.updateSegments();
    }
}
