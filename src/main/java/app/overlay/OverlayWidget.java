/*
 * Makes a floating overlay view draggable and tappable. Every touch goes to a GestureDetector
 * first; events it does not consume drive dragging, which asks OverlayService to move the window
 * and stores the new position in default shared preferences. A double tap launches the app, while
 * a confirmed single tap runs clickListener, which removes the widget from the service. Actions
 * that need a Context work only when trackerHolder holds a GPSTracker.OverlayCallback.
 */
package app.overlay;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renroren.ui.overlay.OverlayService;
import com.bridemex.radarbot.GPSTracker;
import com.bridemex.radarbot.MainActivity;

import androidx.preference.PreferenceManager;

public class OverlayWidget {
    public final View view;
    public GestureDetector gestureDetector = null;

    public static class TrackerHolder {}
    public TrackerHolder trackerHolder;

    public OverlayWidget(View view) {
        this.view = view;

        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Double tap brings the app to the front
            @Override public boolean onDoubleTapEvent(MotionEvent e) {
                // The double-tap callback also sees the second tap's move and up events; acting
                // only on its down launches the app once per double tap.
                if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return true;
                if (trackerHolder != null) {
                    GPSTracker.OverlayCallback callback = (GPSTracker.OverlayCallback)trackerHolder;
                    Intent intent = callback.tracker.getPackageManager()
                            .getLaunchIntentForPackage(callback.tracker.getPackageName());
                    if (intent != null) {
                        // NEW_TASK allows starting from a context that is not an activity; with
                        // RESET_TASK_IF_NEEDED an existing task is brought forward.
                        intent.setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    } else {
                        // Fallback when the package manager returns no launch intent.
                        intent = new Intent(callback.tracker, MainActivity.class);
                    }
                    callback.tracker.startActivity(intent);
                }
                return true;
            }

            // A single tap that no second tap follows is the widget's click
            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                clickListener.onClick(OverlayWidget.this.view);
                return true;
            }
        });
        // touchListener is already set here because field initializers run before the constructor
        // body.
        view.setOnTouchListener(touchListener);
    }

    // === EVENT HANDLING =================================================================
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public int downX;
        public int downY;

        @Override public boolean onTouch(View view, MotionEvent motionEvent) {
            if (gestureDetector.onTouchEvent(motionEvent)) return true;

            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams)OverlayWidget.this.view.getLayoutParams();

            int x = (int)motionEvent.getRawX();
            int y = (int)motionEvent.getRawY();

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the finger's offset inside the window: a touch at raw x 300 on a
                    // window at x 250 gives downX 50, so moving to 340 places the window at 290.
                    downX = x - wlp.x;
                    downY = y - wlp.y;
                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE: {
                    x -= downX;
                    y -= downY;

                    // Persist the new position once the service has moved the widget
                    OverlayService service = OverlayService.instance;
                    // The position is saved only when the service exists, reports the move as
                    // done, and a tracker is attached.
                    if ((service != null ? service.moveOverlay(OverlayWidget.this, x, y) : false) && trackerHolder != null) {
                        GPSTracker.OverlayCallback callback = (GPSTracker.OverlayCallback)trackerHolder;
                        PreferenceManager.getDefaultSharedPreferences(callback.tracker).edit()
                                .putInt(callback.tracker.preferenceKey("RadarOverlay", "x"), x)
                                .putInt(callback.tracker.preferenceKey("RadarOverlay", "y"), y)
                                .apply();
                    }
                    break;
                }
            }

            // Returning true for every event keeps the view's own click handling from firing;
            // clicks come from onSingleTapConfirmed instead.
            return true;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Removes this widget from the overlay service
            OverlayService service = OverlayService.instance;
            if (service != null) {
                service.overlays.remove(OverlayWidget.this);
                service.windowManager.removeView(OverlayWidget.this.view);
            }
        }
    };

}
