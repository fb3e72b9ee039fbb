package app.radar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.bridemex.radars_uk_free.R;

/**
 * A tab that stacks its screens as child fragments. The first pushed screen is the back stack
 * entry "root"; back pops the stack down to it, and popping to "root" goes back to the first
 * screen.
 */
public class BackAwareFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.fragment_container);
        return layout;
    }

    /**
     * Shows fragment in place of the current screen, without a back stack entry.
     */
    public void showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Shows fragment on top of the current screen; back returns to the screen below.
     */
    public void pushFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(manager.getBackStackEntryCount() == 0 ? "root" : null)
                .commit();
    }

    /**
     * Pops the child back stack; the "root" screen itself stays, so back is not handled there.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
