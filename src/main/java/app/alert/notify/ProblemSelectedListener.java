package app.alert.notify;

import android.view.View;
import android.widget.AdapterView;

/**
 * A problem picked in report mode: keeps its type (row + 1) and shows the rows that problem lets
 * the user correct.
 */
public final class ProblemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final EditRadarFragment fragment;

    public ProblemSelectedListener(EditRadarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // In new-radar mode the problem row is hidden and its spinner changes nothing
        if (fragment.mode != 0)
            return;
        fragment.problemType = position + 1;
        EditRadarFragment.TYPE_LAYOUTS[position].applyVisibility(fragment.rootView);
        // Hides the speed row again for a type without limit
        fragment.updatePreview(fragment.modifiedRadar);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
