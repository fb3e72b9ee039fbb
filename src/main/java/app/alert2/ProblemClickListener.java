package app.alert2;

import android.view.View;

// "Report a problem" / "Does not exist" on a radar or alert popup
public final class ProblemClickListener implements View.OnClickListener {
    public final RadarInfoFragment fragment;

    public ProblemClickListener(RadarInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onProblemClicked();
    }
}
