/*
 * Hosts the app's navigation drawer and swaps section screens into R.id.frame_container. onCreate
 * sets up the toolbar, installs the image loader configuration once, seeds default preferences
 * once, reads the login state from "MyPrefs", fills the drawer with loadMenuItems and then shows
 * section 0. selectItem turns a drawer row position into a fragment and a title, so the row order
 * built in loadMenuItems must stay in step with its cases. loginStatus is shared by both methods
 * and decides whether row 7 means log in or log out.
 */
package com.belmebex.christuniversity;

import com.nostra13.universalimageloader.utils.L;


import app.news.DateAdapter;

import models.DrawerItem;

import preferences.PreferenceDefaults;

import tasks.ToastCanceller;

import app.absence.AbsenceFragment;
import app.absence.AttendanceFragment;
import app.absence.DrawerItemClickListener;
import app.absence.DrawerToggle;
import app.absence.LoginFragment;
import app.absence.LogoutDialogFragment;
import app.absence.NewsFragment;
import app.absence.NotificationPrefsFragment;
import app.absence.TimetableFragment;
import app.absence.ResultListFragment;
import app.absence.ValueAddedAttendanceFragment;
import app.absence.WindowInsetsListener;



import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import imaging.ConfigBuilder;
import imaging.DisplayOptions;
import imaging.PictureLoader;
import imaging.ImageLoaderConfig;
import imaging.LoadingEngine;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class MainActivity extends AppCompatActivity {

    /**
     * Section shown on first creation; position 0 is the greeting row, which opens NewsFragment
     * under the activity's own title.
     */
    public static final int defaultSection = 0;

    public TypedArray menuIcons;
    public SharedPreferences prefs;
    public CharSequence currentTitle;

    // nav drawer title
    public CharSequence title;
    // slide menu items
    public String[] menuTitles;
    public DateAdapter menuAdapter;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public DrawerToggle drawerToggle;
    /**
     * Raw list of DrawerItem rows backing menuAdapter, in the order selectItem's positions expect
     * (nine rows, positions 0 to 8).
     */
    public ArrayList menuItems;
    /**
     * True only during the short window after a first back press; see onBackPressed.
     */
    public Boolean backPressedOnce = Boolean.valueOf(false);
    /**
     * Holds the "authenticated" string from "MyPrefs". It stays null until onCreate or
     * loadMenuItems reads it; loadMenuItems falls back to "" when the key is missing.
     */
    public String loginStatus = null;


    // Shows the screen for the chosen drawer item
    public final void selectItem(int position) {
        // Stays null for the logout case and for unknown positions, so the fragment transaction
        // below is skipped.
        Fragment fragment = null;
        switch (position) {
            // Row 0 opens the same screen as row 1 but keeps the activity's title instead of a
            // menu title.
            case 0:
                fragment = new NewsFragment();
                currentTitle = this.getTitle();
                break;
            case 1:
                fragment = new NewsFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 2:
                fragment = new AttendanceFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 3:
                fragment = new ValueAddedAttendanceFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 4:
                fragment = new AbsenceFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 5:
                fragment = new ResultListFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 6:
                fragment = new TimetableFragment();
                currentTitle = this.menuTitles[position];
                break;
            case 7:
                // loginStatus is non-null here because onCreate runs loadMenuItems, which reads it
                // with a "" default, before the first selectItem. Only "true", in any case, opens
                // the dialog; "", "false" or any other value opens the login screen.
                if (this.loginStatus.equalsIgnoreCase("true")) {
                    // shows the logout dialog instead of switching screens
                    DialogFragment dialog = new LogoutDialogFragment();
                    FragmentManager fm = this.getSupportFragmentManager();
                    dialog.show(fm, "Alert_Dialog");
                    // The drawer is closed here because fragment stays null, so the block below,
                    // which also closes it, is skipped; the checked row and the title stay
                    // unchanged.
                    drawerLayout.closeDrawer(drawerList);
                    break;
                } else {
                    fragment = new LoginFragment();
                    currentTitle = this.menuTitles[7];
                    break;
                }
            // Row 8 shows menuTitles[9], because row 7 takes titles[7] or titles[8] by login
            // state, so from here on position and title index differ by one.
            case 8:
                fragment = new NotificationPrefsFragment();
                currentTitle = this.menuTitles[9];
                break;
            default:
                break;

        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment is in the container, so only one section shows at
            // a time.
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
            drawerLayout.closeDrawer(drawerList);
            // The toolbar title is set directly here, since this class's setTitle only records
            // currentTitle.
            getSupportActionBar().setTitle(currentTitle);
        }
    }

    /**
     * Stores the text in currentTitle without passing it to the superclass; the action bar title
     * is set in selectItem.
     */
    @Override
    public final void setTitle(CharSequence title) {
        currentTitle = title;
    }

     /*Load the Drawer menu items*/
    public final void loadMenuItems() {
        // Clearing first makes a repeat call rebuild the nine rows instead of appending nine more.
        menuItems.clear();
        // A fresh array for each call, released at the end of the method.
        menuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        DrawerItem drawerItem;
        // getting user name who is logged in
        prefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Refreshes loginStatus from storage; a missing key yields "", so the field is non-null
        // after this.
        loginStatus = prefs.getString("authenticated", "");
        if (!loginStatus.equals("") && loginStatus.equalsIgnoreCase("true")) {
            drawerItem = new DrawerItem("Hi, "+prefs.getString("userName", ""),
                    menuIcons.getResourceId(8, -1));
        } else {
            drawerItem = new DrawerItem("Hi, Guest",
                    menuIcons.getResourceId(8, -1));
        }
        // Row 0 is the greeting; rows 1 to 6 follow with titles 1 to 6 and icons 0 to 5, matching
        // selectItem's cases 1 to 6.
        menuItems.add(drawerItem);
        menuItems.add(new DrawerItem(menuTitles[1], menuIcons.getResourceId(0, -1)));
        menuItems.add(new DrawerItem(menuTitles[2], menuIcons.getResourceId(1, -1)));
        menuItems.add(new DrawerItem(menuTitles[3], menuIcons.getResourceId(2, -1)));
        menuItems.add(new DrawerItem(menuTitles[4], menuIcons.getResourceId(3, -1)));
        menuItems.add(new DrawerItem(menuTitles[5], menuIcons.getResourceId(4, -1)));
        menuItems.add(new DrawerItem(menuTitles[6], menuIcons.getResourceId(5, -1)));

        // Only an empty or "false" status gives row 7 the title menuTitles[7]; any other value
        // gives it menuTitles[8] with icon 7.
        if (Objects.equals(loginStatus, "") || loginStatus.equalsIgnoreCase("false")) {
            menuItems.add(new DrawerItem(menuTitles[7], menuIcons.getResourceId(6, -1)));
        } else {
            menuItems.add(new DrawerItem(menuTitles[8], menuIcons.getResourceId(7, -1)));
        }
        menuItems.add(new DrawerItem(menuTitles[9], menuIcons.getResourceId(10, -1)));
        // The TypedArray must not be read after recycle; onCreate recycles its own array.
        menuIcons.recycle();
        // Redraws the list from the rebuilt menuItems; menuAdapter must already exist, which is
        // why onCreate creates it before calling this method.
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nav_drawer);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainContent)
                , new WindowInsetsListener(0));// Line to add Edge To Edge Page

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);

        PictureLoader imageLoader = PictureLoader.getInstance();

        ConfigBuilder configBuilder = new ConfigBuilder();

        // Every optional slot starts empty, so each block below fills it with a default.
        configBuilder.taskExecutor = null;
        configBuilder.taskExecutorForCachedImages = null;
        configBuilder.customExecutor = false;
        configBuilder.customExecutorForCached = false;
        configBuilder.memoryCache = null;
        configBuilder.diskCache = null;
        configBuilder.diskCacheFileNameGenerator = null;
        configBuilder.imageDownloader = null;
        configBuilder.displayImageOptions = null;

        configBuilder.context = getApplicationContext();
        if (configBuilder.taskExecutor == null) {
            // Three threads with first-in, first-out queueing; cached images get their own pool of
            // the same shape below.
            configBuilder.taskExecutor = DefaultConfigurationFactory.createExecutor(3, 3, QueueProcessingType.FIFO);
        } else {
            configBuilder.customExecutor = true;
        }

        if (configBuilder.taskExecutorForCachedImages == null) {
            configBuilder.taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(3, 3, QueueProcessingType.FIFO);
        } else {
            configBuilder.customExecutorForCached = true;
        }

        if (configBuilder.diskCache == null) {
            if (configBuilder.diskCacheFileNameGenerator == null) {
                configBuilder.diskCacheFileNameGenerator = new HashCodeFileNameGenerator();
            }
            // Images go to a "uil-images" folder inside the cache directory; if it is missing and
            // can't be made, the cache directory itself is used.
            File cacheDir = StorageUtils.getCacheDirectory(configBuilder.context, false);
            File individualDir = new File(cacheDir, "uil-images");
            if (individualDir.exists() || individualDir.mkdir()) {
                cacheDir = individualDir;
            }
            File reserveCacheDir = StorageUtils.getCacheDirectory(configBuilder.context, true);
            configBuilder.diskCache = new UnlimitedDiskCache(reserveCacheDir, cacheDir, configBuilder.diskCacheFileNameGenerator);
        }

        if (configBuilder.memoryCache == null) {
            ActivityManager manager = (ActivityManager) configBuilder.context.getSystemService(ACTIVITY_SERVICE);
            int memoryClass = manager.getMemoryClass();
            // Apps that declare a large heap use the larger memory class.
            if ((configBuilder.context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                memoryClass = manager.getLargeMemoryClass();
            }
            // an eighth of the app's memory class, in bytes
            int memoryCacheSize = 1048576 * memoryClass / 8;
            // For example, a memoryClass of 64 gives 1048576 × 64 / 8 = 8388608 bytes (8 MB) for
            // the LRU memory cache.
            configBuilder.memoryCache = new LruMemoryCache(memoryCacheSize);
        }

        if (configBuilder.imageDownloader == null) {
            configBuilder.imageDownloader = new BaseImageDownloader(configBuilder.context);
        }

        if (configBuilder.imageDecoder == null) {
            configBuilder.imageDecoder = new BaseImageDecoder(false);
        }

        if (configBuilder.displayImageOptions == null) {
            DisplayOptions defaultOptions = new DisplayOptions();
            configBuilder.displayImageOptions = new DisplayOptions(defaultOptions);
        }

        ImageLoaderConfig configuration = new ImageLoaderConfig(configBuilder);

        // The lock keeps two callers from both installing an engine. On any later onCreate,
        // instance is already set, so the first configuration stays and only the warning is
        // logged.
        synchronized (imageLoader) {
            if (imageLoader.instance == null) {
                L.i("Initialize ImageLoader with configuration");
                imageLoader.engine = new LoadingEngine(configuration);
                imageLoader.instance = configuration;
            } else {
                L.w("Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
            }
        }
//           Settings
        String defaultPrefsName = PreferenceDefaults.getDefaultSharedPreferencesName(this);
        // One-time marker: a private file named after KEY_HAS_SET_DEFAULT_VALUES holds a boolean
        // under that same key, so defaults are inflated only while it is false.
        SharedPreferences defaultValuesPrefs = this.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, MODE_PRIVATE);
        if (!defaultValuesPrefs.getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false)) {
            PreferenceDefaults defaults = new PreferenceDefaults(this);
            defaults.sharedPreferencesName = defaultPrefsName;
            defaults.sharedPreferencesMode = 0;
            defaults.sharedPreferences = null;
            defaults.inflateDefaults(this);
            // Written only after inflateDefaults returns, so if that call fails the flag stays
            // false and the next launch tries again.
            defaultValuesPrefs.edit().putBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, true).apply();
        }
//          Setup Settings End
        // getting login status
        if ((prefs = this.getSharedPreferences("MyPrefs", MODE_PRIVATE)).contains("authenticated")) {
            // Read only when the key exists, so on a fresh install loginStatus stays null until
            // loadMenuItems sets it to "".
            loginStatus = prefs.getString("authenticated", "");
        }

        title = this.getTitle();
        currentTitle = title;
        // loadMenuItems reads indices 1 to 9, so this array needs at least ten entries.
        menuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        menuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        // loadMenuItems below takes its own array, so this one goes back to the pool now.
        menuIcons.recycle();
        drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerList = this.findViewById(R.id.list_slidermenu);
        // menuTitles, menuItems and the adapter must all exist before loadMenuItems runs, since it
        // fills the list and notifies the adapter.
        menuItems = new ArrayList();
        drawerList.setOnItemClickListener(new DrawerItemClickListener(0, this));
        menuAdapter = new DateAdapter(getApplicationContext(), menuItems);
        drawerList.setAdapter(menuAdapter);
        loadMenuItems();

        drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar);
        // start inset 0, end inset unchanged
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());

        toolbar.setTitleMarginStart(0);

        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());

        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());

        // registers the toggle as a drawer listener
        if (drawerToggle != null) {
            drawerLayout.addDrawerListener(drawerToggle);
        }
        drawerToggle.syncState();

        // On recreation the fragment manager restores the shown fragment, so the default section
        // is chosen only on first creation.
        if (savedInstanceState == null) {
            selectItem(defaultSection);
        }
    }

    @Override
    public final void onBackPressed() {

        // For example, a press at 0 s shows the toast and sets the flag. A second press at 1.5 s
        // finds it true and leaves, while a press at 2.5 s finds it cleared and shows the toast
        // again.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Tap Back Again to exit", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // ToastCanceller runs after 2000 ms and clears backPressedOnce.
            new Handler().postDelayed(new ToastCanceller(2, this), 2000);
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.drawerDelegate.syncDelegate();
        drawerToggle.syncState();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Re-synced after onPostCreate, once the drawer's restored open or closed state is known.
        drawerToggle.syncState();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("LastOpened", true);
    }
}
