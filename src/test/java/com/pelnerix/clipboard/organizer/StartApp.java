/*
 * Starts the app the way its manifest describes and saves what the first screen shows. The steps
 * run in order: build the launcher activity, start the service that activity asked for, wait until
 * the clip list has rows, print the tabs and those rows, and only then draw the decor view into a
 * bitmap. Drawing before the wait would capture an empty list.
 */
package com.pelnerix.clipboard.organizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnerix.clipboard.organizer.service.ClipboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the app as Android does (the application and
 * its provider, the launcher activity from the manifest, the service that activity asks for),
 * prints the tabs and the rows of the shown list and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launch entry, so the run follows whatever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Under Robolectric the activity's service start is only recorded; this takes that
        // recorded intent and builds the service by hand, with flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ClipboardService.class, service).create().startCommand(0, 1);

        // Waits for at least one row, because the list is filled by a loader that delivers from
        // another thread.
        TestSupport.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.lv_clips)).getChildCount() > 0);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (String label : TestSupport.labels(activity.findViewById(R.id.lv_clips))) {
            System.out.println("  " + label);
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the drawn
        // pixels real rather than blank.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
