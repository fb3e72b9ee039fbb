/*
 * Runnable bound to one AutoScrollView; each run passes the view's current autoScrollSpeed to its
 * setScrollPosition.
 */
package app.alert2;

import com.bridemex.radarbot.ui.AutoScrollView;

public class AutoScrollRunnable implements Runnable
{
    public final AutoScrollView view;

    public AutoScrollRunnable(AutoScrollView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.setScrollPosition(view.autoScrollSpeed);
    }
}
