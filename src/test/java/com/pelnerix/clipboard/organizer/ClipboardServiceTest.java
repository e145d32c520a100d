/*
 * Robolectric tests of the clipboard service end to end. startApp builds MainActivity, takes the
 * service intent it started and runs that service. copy sets the system clipboard as another app
 * would, and notificationView inflates notification 1's RemoteViews so its views can be read and
 * clicked. The tests check that each distinct copy is saved once even after a second start, that
 * nothing is saved after destroy, and what the notification body and settings icon open. They also
 * check that the settings switch removes and restores the notification.
 */
package com.pelnerix.clipboard.organizer;

import static com.pelnerix.clipboard.organizer.TestSupport.clips;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnerix.clipboard.organizer.service.ClipboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ClipboardServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Starts MainActivity, then the service it asked for, as Android does. */
    private MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The assertion fails unless creating MainActivity started ClipboardService first.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so the test creates the
        // service and delivers one start command with the same intent.
        Robolectric.buildService(ClipboardService.class, service).create().startCommand(0, 1);
        return activity;
    }

    /** What another app does when the user copies text. */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private View notificationView() {
        // Applying the content view into a throwaway parent gives real views that findViewById and
        // performClick can use.
        Notification notification = notifications.getNotification(1);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void copiedTextsAreRecordedOnceAndNotified() {
        startApp();
        int before = clips(1, "content").size();
        copy("first copy");
        copy("second copy");
        // The repeated "first copy" adds no row, so three copies give two new rows, while the
        // notification shows the text copied last.
        copy("first copy");
        assertEquals(before + 2, clips(1, "content").size());
        assertEquals("first copy", ((TextView) notificationView().findViewById(R.id.tv_label)).getText());
    }

    @Test
    public void startedTwiceSavesEachCopyOnceAndNoneOnceDestroyed() {
        ServiceController<ClipboardService> service =
                Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        // A second start on the same instance must not make each copy count twice.
        service.startCommand(0, 2); // as each screen's onCreate starts it again
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Every provider write notifies a Uri, so exactly one more notified Uri after one copy
        // shows a single save.
        int writes = resolver.getNotifiedUris().size();
        copy("copied once");
        assertEquals(writes + 1, resolver.getNotifiedUris().size());

        // Once destroyed, the service must no longer save copies.
        service.destroy();
        copy("copied after destroy");
        assertEquals(false, clips(1, "content").contains("copied after destroy"));
    }

    @Test
    public void notificationOpensMainScreenAndSettings() {
        startApp();
        // The content intent's saved intent must open MainActivity, and launching with it must set
        // isLoadedFromNotification.
        Intent body = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), body.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(MainActivity.class, body).setup().get().isLoadedFromNotification());

        // Clicking the settings icon in the inflated view must start SettingsActivity.
        notificationView().findViewById(R.id.iv_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchTheNotificationAndGoBack() {
        startApp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // android.R.id.switch_widget is the framework's id for a switch preference's switch; the
        // first click turns "show_notification" off, and SettingsActivity's listener removes the
        // notification.
        Switch notificationSwitch = settings.findViewById(android.R.id.switch_widget);
        notificationSwitch.performClick();
        assertEquals(0, notifications.size());
        copy("copied while off");
        // A copy made while the switch is off must not post the notification again.
        assertEquals(0, notifications.size());

        notificationSwitch.performClick();
        assertEquals(1, notifications.size());

        // Home acts as back, so the screen finishes.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
