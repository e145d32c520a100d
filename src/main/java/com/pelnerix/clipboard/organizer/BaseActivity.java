/*
 * Base screen for the app's activities: it inflates the shared layout, wires up the toolbar,
 * navigation drawer, tab strip, view pager and floating button, and starts ClipboardService. It
 * also posts an ongoing notification that shows the current clipboard text, unless the
 * "show_notification" preference is false. Subclasses call super.onCreate first and then use
 * hideTab, lockNavigation, lockViewPager and the action bar to reshape the screen. Clipboard reads
 * and writes go through AppController.getInstance, and clip lookups query the clips content
 * provider directly.
 */
package com.pelnerix.clipboard.organizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnerix.clipboard.organizer.contentprovider.SClipperContentProvider;
import com.pelnerix.clipboard.organizer.customviews.MyViewPager;
import com.pelnerix.clipboard.organizer.service.ClipboardService;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    protected boolean loadedFromNotification = false;
    //Action bar
    protected ActionBar actionBar;
    protected Toolbar mToolbar;
    protected CharSequence mTitle;
    //Navigation drawer components
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    //Fragment container
    protected View container;
    //Tablayout
    protected TabLayout mSlidingTabLayout;
    //Floating action button
    protected FloatingActionButton fab;
    //ViewPager
    protected MyViewPager mViewPager;
    CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        //Close any open system dialogs
        final Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Asks the system to dismiss open system dialogs, such as the notification shade, when
        // this screen is created.
        sendBroadcast(i);

        // These views must be looked up before the helper methods below and in subclasses use
        // them, since those methods dereference the fields without null checks.
        container = findViewById(R.id.container);
        mViewPager = findViewById(R.id.viewpager);
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        coordinatorLayout = findViewById(R.id.coordiator_view);
        fab = findViewById(R.id.fab);

        initToolbar();

        setupDrawerLayout();

        Intent service = new Intent(this, ClipboardService.class);
        // This runs on every activity creation; when the service is already running, Android
        // delivers the start to the existing instance instead of creating a second one.
        startService(service);

        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so the notification appears unless it has been switched
        // off.
        if (mSp.getBoolean("show_notification", true))
            setupNotification();


    }

    protected void setupNotification() {


        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_bar);
        int smallIcon = R.drawable.ic_action_content_copy;
        // The label shows the clipboard text as it is at the moment the notification is built; it
        // is refreshed only when setupNotification is called again.
        mRemoteViews.setTextViewText(R.id.tv_label, AppController.getInstance().getClipboardData());
        mRemoteViews.setTextViewText(R.id.tv_title, "Clipboard Organizer");

        Intent notificationIntent = new Intent(this, SettingsActivity.class);
        notificationIntent.putExtra("loaded_from_notification", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the settings icon opens SettingsActivity and tapping the notification body opens
        // MainActivity. Both use request code 0, but they target different components, so they
        // stay distinct PendingIntents, and FLAG_UPDATE_CURRENT refreshes their extras.
        PendingIntent pendingNotificationIntent =
                PendingIntent.getActivity(getApplicationContext(),
                        0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);


        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifyIntent.putExtra("loaded_from_notification", true);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        mRemoteViews.setOnClickPendingIntent(R.id.iv_settings, pendingNotificationIntent);


        // Ongoing with auto-cancel off, so the notification stays up until hideNotification
        // cancels it.
        Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(smallIcon)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setContent(mRemoteViews)
                .setContentIntent(pIntent)
                .build();
        NotificationManager mNotifiManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A fixed id of 1 means each call replaces the same notification instead of stacking new
        // ones.
        mNotifiManager.notify(1, mNotification);
    }

    protected void hideNotification() {
        NotificationManager mNotifiManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only id 1.
        mNotifiManager.cancelAll();
    }

    public void setClipboardData(String label, String text) {
        AppController.getInstance().setClipboardData(label, text);
        showSnackbar("Clipping copied to clipboard");
    }

    /**
     * Looks up one clip by _id and sends its content through the system share chooser; if no row
     * matches, nothing happens.
     */
    public void shareClips(int _id) {
        final String[] projection = new String[]{
                "_id",
                "content"
        };

        String selection;
        String[] selectionArgs;

        selection = "_ID=?";
        selectionArgs = new String[]{String.valueOf(_id)};


        Cursor mCursor = getContentResolver().query(SClipperContentProvider.CLIPS_CONTENT_URI,
                projection, selection, selectionArgs, null);


        if (mCursor != null && mCursor.moveToFirst()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mCursor.getString(mCursor.getColumnIndex(projection[1])));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.abc_shareactionprovider_share_with)));
        }
        if (mCursor != null) {
            mCursor.close();
        }
    }

    protected void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // Sets the default title before restoreActionBar installs the drawer icon as the home
        // indicator.
        mTitle = getResources().getString(R.string.title_clipboard);
        restoreActionBar();
    }

    public boolean isLoadedFromNotification() {
        return loadedFromNotification;
    }

    public void showSnackbar(String text) {
        // Anchored to coordinatorLayout, so this needs onCreate to have found that view first.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    protected void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The settings entry is never left checked; every other entry is marked as
                        // selected.
                        if (menuItem.getItemId() != R.id.drawer_settings)
                            menuItem.setChecked(true);
                        // The title is stored here but not applied to the action bar.
                        mTitle = menuItem.getTitle();

                        navigateTo(menuItem.getItemId());
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    /**
     * Maps drawer entries to pager pages, with lists going to page 1 and clipboard to page 0; any
     * other id only refreshes the action bar.
     */
    public void navigateTo(int resId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction();
        switch (resId) {
            case R.id.drawer_lists:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.drawer_clipboard:
                mViewPager.setCurrentItem(0);
                break;
        }

        restoreActionBar();
    }

    protected void restoreActionBar() {
        // Re-reads the action bar and installs the drawer icon as the home indicator; subclasses
        // that want a different icon must set it after this has run.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * true keeps the drawer closed and blocks the swipe gesture; false allows it to open again.
     */
    public void lockNavigation(boolean lock) {
        if (lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (!lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setToolbarBackground(int color) {
        // The value is used as a resource id for the tab strip's background.
        mSlidingTabLayout.setBackgroundResource(color);
    }

    public void setViewPagerPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    public void hideTab(boolean hide) {
        if (hide) {
            mSlidingTabLayout.setVisibility(View.GONE);
        } else {
            mSlidingTabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void lockViewPager(boolean lock) {
        // The flag is inverted: lock true disables paging.
        mViewPager.setPagingEnabled(!lock);
    }


}
