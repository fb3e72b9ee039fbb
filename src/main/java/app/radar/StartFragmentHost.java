/*
 * Back-aware host that, on a fresh creation, pushes a mode 0 CameraListFragment, the state list,
 * as its first screen; that level needs no state or road arguments.
 */
package app.radar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class StartFragmentHost extends BackAwareFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the states list only on a fresh start, not when restored
        if (savedInstanceState == null) {
            StartFragmentHost host = this;
            Fragment nextFragment = new CameraListFragment();
            Bundle args = new Bundle();
            args.putInt("PARAM_MODE", 0);
            nextFragment.setArguments(args);
            host.pushFragment(nextFragment);
        }
    }
}
