/*
 * Starts the Splash activity with a launcher intent under Robolectric's native graphics, lets ten
 * seconds of main-looper time pass, and then captures whatever is on top. If a dialog is still
 * showing, its window is printed and drawn; otherwise the activity's own window is. The visible
 * texts go to standard output, and the screen is saved as a PNG.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridemex.radarbot.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as the launcher does it: RadarApp, then Splash from a MAIN/LAUNCHER intent.
 * Prints what the screen shows and saves it to target/start.png. Run:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume before anything is
        // inspected.
        Activity splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // Advancing the paused main looper one second at a time runs tasks posted with delays of
        // up to ten seconds.
        for (int i = 0; i < 10; i++)
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView();
        System.out.println("== The screen shows (" + (screen == splash.getWindow().getDecorView() ? "Splash" : "a dialog over Splash") + "):");
        print(screen);

        // AT_MOST lets the view take its own size up to 1080 by 1920.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        // createBitmap throws on a zero width or height, so an empty layout still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png");
    }

    private static void print(View view) {
        // Returning before the recursion skips the whole subtree of a view that is not visible,
        // and TextViews with empty text print nothing.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
