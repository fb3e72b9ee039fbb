package app.radar;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's tab screens. A pager keeps neighbouring tabs resumed, so "foreground" means
 * resumed and visible to the user: onForeground and onBackground run when that changes, and
 * onVisible when the page is shown to the user while resumed.
 */
public class BaseFragment extends Fragment implements BackPressHandler {

    /**
     * True while the fragment is resumed and visible to the user.
     */
    public boolean foreground = false;

    /**
     * Set by screens that have refreshed on request.
     */
    public boolean refreshRequested = false;

    public void onBackground() {
    }

    /**
     * By default a screen coming to the front refreshes itself.
     */
    public void onForeground() {
        onRefresh();
    }

    public void onVisible() {
    }

    public void onRefresh() {
    }

    /**
     * @return true if the back press was handled here
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateForeground();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateForeground();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
        updateForeground();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateForeground();
    }

    private void updateForeground() {
        boolean visible = isResumed() && getUserVisibleHint() && !isHidden();
        if (visible != foreground) {
            foreground = visible;
            if (visible) {
                onForeground();
            } else {
                onBackground();
            }
        }
    }
}
